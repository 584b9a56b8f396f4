/*
 * Wraps an Alipay pre-order result with its signature and sign type.
 */
package com.ixtezo.pospal.model;

/**
 * Signed Alipay pre-order answer.
 */
public class ResponseAlipayInfo {
	private AlipayInfo alipay;
	private String sign;
	private String sign_type;

	public void setAlipay(AlipayInfo alipay) {
		this.alipay = alipay;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setSign_type(String sign_type) {
		this.sign_type = sign_type;
	}
}
