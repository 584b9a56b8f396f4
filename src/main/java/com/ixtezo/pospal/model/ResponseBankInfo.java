package com.ixtezo.pospal.model;

/**
 * Bank pre-order answer: the order number and the bank's pay URL.
 */
public class ResponseBankInfo {
	private String out_order_no;
	private String bankPayURL;

	public void setOut_order_no(String out_order_no) {
		this.out_order_no = out_order_no;
	}

	public void setBankPayURL(String bankPayURL) {
		this.bankPayURL = bankPayURL;
	}
}
