/*
 * Holds the four text fields of an Alipay cancel result; only result_code has a getter.
 */
package com.ixtezo.pospal.model;

/**
 * Alipay cancel result.
 */
public class CancelTradeAlipayResponse {
	private String result_code;
	private String out_trade_no;
	private String retry_flag;
	private String trade_no;

	/**
	 * Returned as raw text; callers compare it themselves.
	 */
	public String getResult_code() {
		return result_code;
	}

	public void setResult_code(String result_code) {
		this.result_code = result_code;
	}

	public void setOut_trade_no(String out_trade_no) {
		this.out_trade_no = out_trade_no;
	}

	public void setRetry_flag(String retry_flag) {
		this.retry_flag = retry_flag;
	}

	public void setTrade_no(String trade_no) {
		this.trade_no = trade_no;
	}
}
