/*
 * Holds the eleven text fields of a WeChat pre-order answer, with setters only. It includes the
 * code URL, the prepay id and both status codes.
 */
package com.ixtezo.pospal.model;

/**
 * WeChat pre-order answer.
 */
public class ResponseWeiXinInfo {
	private String out_trade_no;
	private String appid;
	/**
	 * URL to encode as the payment QR code.
	 */
	private String code_url;
	private String mch_id;
	private String nonce_str;
	/**
	 * Prepay id, kept apart from out_trade_no.
	 */
	private String prepay_id;
	private String result_code;
	/**
	 * Stored apart from result_code, and neither is checked here.
	 */
	private String return_code;
	private String return_msg;
	private String sign;
	private String trade_type;

	public void setOut_trade_no(String out_trade_no) {
		this.out_trade_no = out_trade_no;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public void setCode_url(String code_url) {
		this.code_url = code_url;
	}

	public void setMch_id(String mch_id) {
		this.mch_id = mch_id;
	}

	public void setNonce_str(String nonce_str) {
		this.nonce_str = nonce_str;
	}

	public void setPrepay_id(String prepay_id) {
		this.prepay_id = prepay_id;
	}

	public void setResult_code(String result_code) {
		this.result_code = result_code;
	}

	public void setReturn_code(String return_code) {
		this.return_code = return_code;
	}

	public void setReturn_msg(String return_msg) {
		this.return_msg = return_msg;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setTrade_type(String trade_type) {
		this.trade_type = trade_type;
	}
}
