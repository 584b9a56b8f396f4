package com.ixtezo.pospal.model;

/**
 * One statistics row: count and amount (in cents) of a day and channel.
 */
public class StatisticalChargeInfo {
	private String amount;
	private String dtStr;
	private String num;
	private String paymentTerm;

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getDtStr() {
		return dtStr;
	}

	public void setDtStr(String dtStr) {
		this.dtStr = dtStr;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getPaymentTerm() {
		return paymentTerm;
	}

	public void setPaymentTerm(String paymentTerm) {
		this.paymentTerm = paymentTerm;
	}
}
