/*
 * Holds one bound bank card and its holder as four strings. The card number stays a string, so
 * leading zeros and spacing survive untouched.
 */
package com.briroren.weimilaiboss.bean;

/**
 * 绑定的银行卡与持卡人
 */
public class CashLinkMan {
	private String id; // 绑定记录ID
	private String cardNum; // 卡号
	private String cardType; // 银行
	private String trueName; // 持卡人

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCardNum() {
		return cardNum;
	}

	public void setCardNum(String cardNum) {
		this.cardNum = cardNum;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getTrueName() {
		return trueName;
	}

	public void setTrueName(String trueName) {
		this.trueName = trueName;
	}
}
