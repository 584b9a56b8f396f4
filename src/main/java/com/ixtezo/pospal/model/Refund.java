/*
 * Builds a refund request with one setter per field and no getters.
 */
package com.ixtezo.pospal.model;

/**
 * Refund request sent to the gateway as Gson JSON; field names are the wire names.
 */
public class Refund {
	private String busi_id;
	private String trade_no;
	/**
	 * Fee amount as text, sent as written.
	 */
	private String refund_fee;
	private String operator_id;
	/**
	 * The caller's own refund number, apart from the trade's trade_no.
	 */
	private String out_refund_no;
	private String refund_subject;
	private String fee_type;
	/**
	 * Terminal id, as in the cancel request.
	 */
	private String terminal_id;

	public void setBusi_id(String busi_id) {
		this.busi_id = busi_id;
	}

	public void setTrade_no(String trade_no) {
		this.trade_no = trade_no;
	}

	public void setRefund_fee(String refund_fee) {
		this.refund_fee = refund_fee;
	}

	public void setOperator_id(String operator_id) {
		this.operator_id = operator_id;
	}

	public void setOut_refund_no(String out_refund_no) {
		this.out_refund_no = out_refund_no;
	}

	public void setRefund_subject(String refund_subject) {
		this.refund_subject = refund_subject;
	}

	public void setFee_type(String fee_type) {
		this.fee_type = fee_type;
	}

	public void setTerminal_id(String terminal_id) {
		this.terminal_id = terminal_id;
	}
}
