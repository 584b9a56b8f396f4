package com.ixtezo.pospal.model;

/**
 * Cancel request sent to the gateway as Gson JSON; field names are the wire names.
 */
public class Cancel {
	private String busi_id;
	private String out_trade_no;
	private String operator_id;
	private String terminal_id;

	public void setBusi_id(String busi_id) {
		this.busi_id = busi_id;
	}

	public void setOut_trade_no(String out_trade_no) {
		this.out_trade_no = out_trade_no;
	}

	public void setOperator_id(String operator_id) {
		this.operator_id = operator_id;
	}

	public void setTerminal_id(String terminal_id) {
		this.terminal_id = terminal_id;
	}
}
