/*
 * Holds one fund source of a payment as a channel and an amount, both text. It implements
 * Serializable.
 */
package com.ixtezo.pospal.model;

import java.io.Serializable;

/**
 * One fund source of a payment (channel name and amount).
 */
public class TradeFundBill implements Serializable {
	/**
	 * Fixed at 1, so changing the fields needs this raised for old serialized data to be rejected.
	 */
	private static final long serialVersionUID = 1L;
	private String fund_channel;
	/**
	 * Amount as text, parsed by whoever sums it.
	 */
	private String amount;

	public String getFund_channel() {
		return fund_channel;
	}

	public void setFund_channel(String fund_channel) {
		this.fund_channel = fund_channel;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}
}
