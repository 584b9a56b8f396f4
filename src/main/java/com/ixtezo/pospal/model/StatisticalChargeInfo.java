package com.ixtezo.pospal.model;

import java.util.ArrayList;
import java.util.List;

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

	/**
	 * Copies of the rows (null for null), for a printout that rewrites them.
	 */
	public static List<StatisticalChargeInfo> copyOf(List<StatisticalChargeInfo> rows) {
		if (rows == null) {
			return null;
		}
		List<StatisticalChargeInfo> copies = new ArrayList<StatisticalChargeInfo>();
		for (StatisticalChargeInfo row : rows) {
			StatisticalChargeInfo copy = new StatisticalChargeInfo();
			copy.amount = row.amount;
			copy.dtStr = row.dtStr;
			copy.num = row.num;
			copy.paymentTerm = row.paymentTerm;
			copies.add(copy);
		}
		return copies;
	}
}
