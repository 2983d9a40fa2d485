/*
 * Holds one order row as a plain bean. payTime is a string of Unix seconds, which
 * DateUtils.getStrTime can format once it is parsed to a long. A payType of "1" picks one payment
 * method and any other value the other. payStatus can be set but not read.
 */
package com.briroren.weimilaiboss.bean;

/**
 * 订单列表项
 */
public class OrderList {
	private String orderId; // 订单号
	private String payStatus; // 支付状态
	private String payTime; // 支付时间（秒）
	private String payType; // 支付方式：1 支付宝，否则微信
	private float price; // 金额

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setPayStatus(String payStatus) {
		this.payStatus = payStatus;
	}

	public String getPayTime() {
		return payTime;
	}

	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}
}
