/*
 * Describes one payment channel of a merchant as seven text fields. Every field except ID has a
 * getter.
 */
package com.ixtezo.pospal.model;

/**
 * One pay channel of the merchant. Values are kept as text as they come from the login answer.
 */
public class PayChannel {
	private String ID;
	private String BUSI_ID;
	private String PAYMENT_NAME;
	private String PAYMENT_TYPE;
	private String PAY_CHANNEL_ID;
	/**
	 * Text, so sorting on it compares characters: "10" sorts before "9" unless it is parsed first.
	 */
	private String SORT_NO;
	private String RES_ID;

	public void setID(String ID) {
		this.ID = ID;
	}

	public String getBUSI_ID() {
		return BUSI_ID;
	}

	public void setBUSI_ID(String BUSI_ID) {
		this.BUSI_ID = BUSI_ID;
	}

	public String getPAYMENT_NAME() {
		return PAYMENT_NAME;
	}

	public void setPAYMENT_NAME(String PAYMENT_NAME) {
		this.PAYMENT_NAME = PAYMENT_NAME;
	}

	public String getPAYMENT_TYPE() {
		return PAYMENT_TYPE;
	}

	public void setPAYMENT_TYPE(String PAYMENT_TYPE) {
		this.PAYMENT_TYPE = PAYMENT_TYPE;
	}

	/**
	 * Channel id as text.
	 */
	public String getPAY_CHANNEL_ID() {
		return PAY_CHANNEL_ID;
	}

	public void setPAY_CHANNEL_ID(String PAY_CHANNEL_ID) {
		this.PAY_CHANNEL_ID = PAY_CHANNEL_ID;
	}

	public String getSORT_NO() {
		return SORT_NO;
	}

	public void setSORT_NO(String SORT_NO) {
		this.SORT_NO = SORT_NO;
	}

	/**
	 * Resource id as text.
	 */
	public String getRES_ID() {
		return RES_ID;
	}

	public void setRES_ID(String RES_ID) {
		this.RES_ID = RES_ID;
	}
}
