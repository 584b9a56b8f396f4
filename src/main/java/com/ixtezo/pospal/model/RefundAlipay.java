/*
 * Wraps an Alipay refund answer with its signature and sign type.
 */
package com.ixtezo.pospal.model;

/**
 * Signed Alipay refund answer.
 */
public class RefundAlipay {
	private String sign;
	private String sign_type;
	/**
	 * Nested result that holds the outcome fields.
	 */
	private RefundResponse refundResponse;

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setSign_type(String sign_type) {
		this.sign_type = sign_type;
	}

	public void setRefundResponse(RefundResponse refundResponse) {
		this.refundResponse = refundResponse;
	}
}
