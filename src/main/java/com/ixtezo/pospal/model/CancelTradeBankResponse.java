/*
 * Holds a bank cancel result with setters only. The amount is a number; every other field is text.
 */
package com.ixtezo.pospal.model;

/**
 * Bank cancel result.
 */
public class CancelTradeBankResponse {
	private String orderNo;
	/**
	 * Boxed Double, so it stays null when no amount was set.
	 */
	private Double amount;
	private String batchNo;
	private String voucherNo;
	/**
	 * The bank's date and time come as two separate text values.
	 */
	private String hostDate;
	private String hostTime;
	private String merchantRemarks;
	private String payType;
	private String notifyType;
	private String iRspRef;
	/**
	 * Number of the refund order, apart from the original orderNo.
	 */
	private String refundOrderNo;
	/**
	 * Status kept as raw text.
	 */
	private String status;

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public void setAmount(Double amount) {
		this.amount = amount;
	}

	public void setBatchNo(String batchNo) {
		this.batchNo = batchNo;
	}

	public void setVoucherNo(String voucherNo) {
		this.voucherNo = voucherNo;
	}

	public void setHostDate(String hostDate) {
		this.hostDate = hostDate;
	}

	public void setHostTime(String hostTime) {
		this.hostTime = hostTime;
	}

	public void setMerchantRemarks(String merchantRemarks) {
		this.merchantRemarks = merchantRemarks;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public void setNotifyType(String notifyType) {
		this.notifyType = notifyType;
	}

	public void setiRspRef(String iRspRef) {
		this.iRspRef = iRspRef;
	}

	public void setRefundOrderNo(String refundOrderNo) {
		this.refundOrderNo = refundOrderNo;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
