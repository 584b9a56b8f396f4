/*
 * Holds four text fields of an Alipay refund result, with setters only.
 */
package com.ixtezo.pospal.model;

/**
 * Alipay refund result.
 */
public class RefundResponse {
	/**
	 * Outcome code; the two detail fields carry the error code and text.
	 */
	private String result_code;
	private String out_trade_no;
	private String detail_error_code;
	private String detail_error_des;

	public void setResult_code(String result_code) {
		this.result_code = result_code;
	}

	public void setOut_trade_no(String out_trade_no) {
		this.out_trade_no = out_trade_no;
	}

	public void setDetail_error_code(String detail_error_code) {
		this.detail_error_code = detail_error_code;
	}

	public void setDetail_error_des(String detail_error_des) {
		this.detail_error_des = detail_error_des;
	}
}
