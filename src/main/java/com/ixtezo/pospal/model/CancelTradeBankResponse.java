package com.ixtezo.pospal.model;

/**
 * Bank cancel result.
 */
public class CancelTradeBankResponse {
	private String orderNo;
	private Double amount;
	private String batchNo;
	private String voucherNo;
	private String hostDate;
	private String hostTime;
	private String merchantRemarks;
	private String payType;
	private String notifyType;
	private String iRspRef;
	private String refundOrderNo;
	private String status;

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public Double getAmount() {
		return amount;
	}

	public void setAmount(Double amount) {
		this.amount = amount;
	}

	public String getBatchNo() {
		return batchNo;
	}

	public void setBatchNo(String batchNo) {
		this.batchNo = batchNo;
	}

	public String getVoucherNo() {
		return voucherNo;
	}

	public void setVoucherNo(String voucherNo) {
		this.voucherNo = voucherNo;
	}

	public String getHostDate() {
		return hostDate;
	}

	public void setHostDate(String hostDate) {
		this.hostDate = hostDate;
	}

	public String getHostTime() {
		return hostTime;
	}

	public void setHostTime(String hostTime) {
		this.hostTime = hostTime;
	}

	public String getMerchantRemarks() {
		return merchantRemarks;
	}

	public void setMerchantRemarks(String merchantRemarks) {
		this.merchantRemarks = merchantRemarks;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getNotifyType() {
		return notifyType;
	}

	public void setNotifyType(String notifyType) {
		this.notifyType = notifyType;
	}

	public String getiRspRef() {
		return iRspRef;
	}

	public void setiRspRef(String iRspRef) {
		this.iRspRef = iRspRef;
	}

	public String getRefundOrderNo() {
		return refundOrderNo;
	}

	public void setRefundOrderNo(String refundOrderNo) {
		this.refundOrderNo = refundOrderNo;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
