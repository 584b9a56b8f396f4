/*
 * Wraps an Alipay cancel answer as a success string and a nested result.
 */
package com.ixtezo.pospal.model;

/**
 * Alipay cancel answer.
 */
public class CancelTradeAlipay {
	private String is_success;
	/**
	 * The only readable part; its result_code carries the cancel outcome.
	 */
	private CancelTradeAlipayResponse cancelTradeResponse;

	public void setIs_success(String is_success) {
		this.is_success = is_success;
	}

	public CancelTradeAlipayResponse getCancelTradeResponse() {
		return cancelTradeResponse;
	}

	public void setCancelTradeResponse(CancelTradeAlipayResponse cancelTradeResponse) {
		this.cancelTradeResponse = cancelTradeResponse;
	}
}
