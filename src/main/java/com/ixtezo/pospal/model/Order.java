/*
 * Serializable request holder for a payment order: fifteen String fields with a getter and setter
 * for each, storing values exactly as given and leaving unset ones null.
 */
package com.ixtezo.pospal.model;

import java.io.Serializable;

public class Order implements Serializable {
	/**
	 * Set to 1L, so serialization treats instances as compatible as long as this value is
	 * unchanged. Fields added later read back as null from older streams.
	 */
	private static final long serialVersionUID = 1L;
	private String busi_id;
	/**
	 * The amount is a string, with no numeric check or unit conversion here. The caller decides
	 * its format and must parse it before any arithmetic.
	 */
	private String total_fee;
	private String operator_id;
	private String terminal_id;
	private String store_id;
	private String channel_type;
	private String pay_subject; // 商品描述
	private String out_trade_no;// 订单号
	private String auth_code;//支付时提交的数据包
	private String merchant_param;
	private String fee_type;
	private String subAppid;//第三方的appid（微信支付）
	private String subOpenid;//微信用户的标识（微信支付）
	private String buyerLogonId;// 买家支付宝登录号
	/**
	 * Kept separate from buyerLogonId; setting one does not fill the other.
	 */
	private String buyerId;

	public String getBusi_id() {
		return busi_id;
	}

	public void setBusi_id(String busi_id) {
		this.busi_id = busi_id;
	}

	public String getOperator_id() {
		return operator_id;
	}

	public void setOperator_id(String operator_id) {
		this.operator_id = operator_id;
	}

	public String getTerminal_id() {
		return terminal_id;
	}

	public void setTerminal_id(String terminal_id) {
		this.terminal_id = terminal_id;
	}

	public String getTotal_fee() {
		return total_fee;
	}

	/**
	 * Stores the value as given, including null or an empty string, with no validation.
	 */
	public void setTotal_fee(String total_fee) {
		this.total_fee = total_fee;
	}
	public String getChannel_type() {
		return channel_type;
	}
	public void setChannel_type(String channel_type) {
		this.channel_type = channel_type;
	}
	public String getAuth_code() {
		return auth_code;
	}
	public void setAuth_code(String auth_code) {
		this.auth_code = auth_code;
	}
	public String getPay_subject() {
		return pay_subject;
	}

	public void setPay_subject(String pay_subject) {
		this.pay_subject = pay_subject;
	}

	public String getOut_trade_no() {
		return out_trade_no;
	}
	public void setOut_trade_no(String out_trade_no) {
		this.out_trade_no = out_trade_no;
	}
	public String getStore_id() {
		return store_id;
	}
	public void setStore_id(String store_id) {
		this.store_id = store_id;
	}
	public String getMerchant_param() {
		return merchant_param;
	}
	public void setMerchant_param(String merchant_param) {
		this.merchant_param = merchant_param;
	}
	public String getFee_type() {
		return fee_type;
	}
	public void setFee_type(String fee_type) {
		this.fee_type = fee_type;
	}
	public String getSubAppid() {
		return subAppid;
	}
	public void setSubAppid(String subAppid) {
		this.subAppid = subAppid;
	}
	public String getSubOpenid() {
		return subOpenid;
	}
	public void setSubOpenid(String subOpenid) {
		this.subOpenid = subOpenid;
	}
	public String getBuyerLogonId() {
		return buyerLogonId;
	}
	public void setBuyerLogonId(String buyerLogonId) {
		this.buyerLogonId = buyerLogonId;
	}
	public String getBuyerId() {
		return buyerId;
	}
	public void setBuyerId(String buyerId) {
		this.buyerId = buyerId;
	}
	

}
