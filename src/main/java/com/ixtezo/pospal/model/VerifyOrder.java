/*
 * Holds one tour voucher order as a serializable bean of plain String fields with getters and
 * setters. Amounts, counts and dates are all kept as text, so nothing here parses or validates
 * them.
 */
package com.ixtezo.pospal.model;

import java.io.Serializable;

/**
 * A tour voucher order: looked up, verified, or one row of the verification records.
 */
public class VerifyOrder implements Serializable {
	/**
	 * Fixed at 1L, so Java serialization treats instances as the same class version until this
	 * value is changed.
	 */
	private static final long serialVersionUID = 1L;
	private String goodsName;
	/**
	 * Kept as a String, so the amount stays exactly as it was set, and any arithmetic needs the
	 * caller to parse it first.
	 */
	private String amount;
	private String goodsCount;
	private String goodsSpec;
	private String remarks;
	private String tradeCode;
	/**
	 * This and verifyDate are free text, and nothing in this class checks or converts their
	 * format.
	 */
	private String orderDate;
	private String orderValidity;
	private String verifyCode;
	private String verifyDate;
	private String verifySerial;

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getGoodsCount() {
		return goodsCount;
	}

	public void setGoodsCount(String goodsCount) {
		this.goodsCount = goodsCount;
	}

	public void setGoodsSpec(String goodsSpec) {
		this.goodsSpec = goodsSpec;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getTradeCode() {
		return tradeCode;
	}

	public void setTradeCode(String tradeCode) {
		this.tradeCode = tradeCode;
	}

	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}

	public void setOrderValidity(String orderValidity) {
		this.orderValidity = orderValidity;
	}

	public String getVerifyCode() {
		return verifyCode;
	}

	public void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}

	public String getVerifyDate() {
		return verifyDate;
	}

	public void setVerifyDate(String verifyDate) {
		this.verifyDate = verifyDate;
	}

	public String getVerifySerial() {
		return verifySerial;
	}

	public void setVerifySerial(String verifySerial) {
		this.verifySerial = verifySerial;
	}
}
