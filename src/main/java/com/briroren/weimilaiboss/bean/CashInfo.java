/*
 * Holds one withdrawal record as a plain bean. The date is a string of Unix seconds, the amount is
 * a float, and status 1 marks a pending record. storeId can be set but has no getter.
 */
package com.briroren.weimilaiboss.bean;

/**
 * 提现记录
 */
public class CashInfo {
	private String date; // 提现时间（秒）
	private String id; // 提现记录ID
	private String storeId; // 店铺ID
	private float price; // 提现金额
	private int status; // 提现状态：1 待处理，否则已提现

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
