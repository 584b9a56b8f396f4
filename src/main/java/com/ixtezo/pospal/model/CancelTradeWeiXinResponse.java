/*
 * Holds a WeChat cancel result as fourteen text fields with setters only. It carries the return
 * code, result code and refund fees as they came.
 */
package com.ixtezo.pospal.model;

/**
 * WeChat cancel (refund) result.
 */
public class CancelTradeWeiXinResponse {
	private String appid;
	/**
	 * Fees are kept as text, not numbers, so any arithmetic needs an explicit parse.
	 */
	private String coupon_refund_fee;
	private String mch_id;
	private String nonce_str;
	private String out_refund_no;
	private String out_trade_no;
	private String refund_channel;
	private String refund_fee;
	private String refund_id;
	private String result_code;
	/**
	 * return_code and result_code are both stored; they are separate values, and neither is
	 * checked here.
	 */
	private String return_code;
	private String return_msg;
	/**
	 * Signature as received; nothing here checks it.
	 */
	private String sign;
	private String transaction_id;

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public void setCoupon_refund_fee(String coupon_refund_fee) {
		this.coupon_refund_fee = coupon_refund_fee;
	}

	public void setMch_id(String mch_id) {
		this.mch_id = mch_id;
	}

	public void setNonce_str(String nonce_str) {
		this.nonce_str = nonce_str;
	}

	public void setOut_refund_no(String out_refund_no) {
		this.out_refund_no = out_refund_no;
	}

	public void setOut_trade_no(String out_trade_no) {
		this.out_trade_no = out_trade_no;
	}

	public void setRefund_channel(String refund_channel) {
		this.refund_channel = refund_channel;
	}

	public void setRefund_fee(String refund_fee) {
		this.refund_fee = refund_fee;
	}

	public void setRefund_id(String refund_id) {
		this.refund_id = refund_id;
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

	public void setTransaction_id(String transaction_id) {
		this.transaction_id = transaction_id;
	}
}
