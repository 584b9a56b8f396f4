/*
 * Holds the fields of an Alipay pre-order result, with setters only. It sits inside
 * ResponseAlipayInfo.
 */
package com.ixtezo.pospal.model;

/**
 * Alipay pre-order result (QR code and pictures).
 */
public class AlipayInfo {
	private String out_trade_no;
	private String pic_url;
	/**
	 * Text of the QR code for the buyer to pay.
	 */
	private String qr_code;
	private String small_pic_url;
	private String voucher_type;

	public void setOut_trade_no(String out_trade_no) {
		this.out_trade_no = out_trade_no;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public void setQr_code(String qr_code) {
		this.qr_code = qr_code;
	}

	public void setSmall_pic_url(String small_pic_url) {
		this.small_pic_url = small_pic_url;
	}

	public void setVoucher_type(String voucher_type) {
		this.voucher_type = voucher_type;
	}
}
