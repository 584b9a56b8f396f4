/*
 * Holds the operator, merchant settings and pay channels. Numeric server values are ints, except
 * teType and refundPeroid, which are boxed so they can be null. payWay and bluetooth take the text
 * codes that SettingsFragment writes and reads. busiId and profit have setters only.
 */
package com.ixtezo.pospal.model;

import java.util.List;

/**
 * The logged-in operator with the merchant's settings and pay channels, as parsed at login
 * and as stored in the user table (pay way and Bluetooth printing are local settings).
 */
public class User {
	/**
	 * Local row id, apart from the server's userId.
	 */
	private int id;
	private int userId;
	private String loginName;
	private String loginPwd;
	private String opName;
	private String loginTime;
	private String imei;
	/**
	 * Boxed, so comparing or assigning it to an int throws when it is null.
	 */
	private Integer teType; // 5 is a Landi POS
	/**
	 * App version as an int.
	 */
	private int appVer;
	private int userType;
	private int userState;
	/**
	 * getCode is the merchant id that callers read; busiId below has no getter.
	 */
	private String code; // merchant code, sent as busi_id
	private String busiId;
	private String busiName;
	private int busiType;
	private int chargeMode;
	/**
	 * Text with a setter only.
	 */
	private String profit;
	private int amountLimit;
	private int refundAtScene;
	private int timeLimit;
	/**
	 * Null until login sets it.
	 */
	private String key; // busiKey, signs gateway requests
	private String verifyKey;
	/**
	 * Unboxing it when null throws, so test for null first.
	 */
	private Integer refundPeroid; // days; null when the server sent none
	private String defaultCurrency;
	/**
	 * SettingsFragment treats any value other than SCAN_PAY as showing a code.
	 */
	private String payWay; // "1" scan, "2" show code
	/**
	 * SettingsFragment checks the box only for BLUETOOTH_PRINT_OPEN.
	 */
	private String bluetooth; // "1" off, "2" on
	private String verifyWay;
	/**
	 * The list passed in is kept itself, not copied.
	 */
	private List<PayChannel> channels;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getLoginPwd() {
		return loginPwd;
	}

	public void setLoginPwd(String loginPwd) {
		this.loginPwd = loginPwd;
	}

	public String getOpName() {
		return opName;
	}

	public void setOpName(String opName) {
		this.opName = opName;
	}

	public String getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(String loginTime) {
		this.loginTime = loginTime;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public Integer getTeType() {
		return teType;
	}

	public void setTeType(Integer teType) {
		this.teType = teType;
	}

	public int getAppVer() {
		return appVer;
	}

	public void setAppVer(int appVer) {
		this.appVer = appVer;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public int getUserState() {
		return userState;
	}

	public void setUserState(int userState) {
		this.userState = userState;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * Set only; read code uses getCode instead.
	 */
	public void setBusiId(String busiId) {
		this.busiId = busiId;
	}

	public String getBusiName() {
		return busiName;
	}

	public void setBusiName(String busiName) {
		this.busiName = busiName;
	}

	public int getBusiType() {
		return busiType;
	}

	public void setBusiType(int busiType) {
		this.busiType = busiType;
	}

	public int getChargeMode() {
		return chargeMode;
	}

	public void setChargeMode(int chargeMode) {
		this.chargeMode = chargeMode;
	}

	public void setProfit(String profit) {
		this.profit = profit;
	}

	public int getAmountLimit() {
		return amountLimit;
	}

	public void setAmountLimit(int amountLimit) {
		this.amountLimit = amountLimit;
	}

	public int getRefundAtScene() {
		return refundAtScene;
	}

	public void setRefundAtScene(int refundAtScene) {
		this.refundAtScene = refundAtScene;
	}

	public int getTimeLimit() {
		return timeLimit;
	}

	public void setTimeLimit(int timeLimit) {
		this.timeLimit = timeLimit;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getVerifyKey() {
		return verifyKey;
	}

	public void setVerifyKey(String verifyKey) {
		this.verifyKey = verifyKey;
	}

	public Integer getRefundPeroid() {
		return refundPeroid;
	}

	public void setRefundPeroid(Integer refundPeroid) {
		this.refundPeroid = refundPeroid;
	}

	public String getDefaultCurrency() {
		return defaultCurrency;
	}

	public void setDefaultCurrency(String defaultCurrency) {
		this.defaultCurrency = defaultCurrency;
	}

	public String getPayWay() {
		return payWay;
	}

	/**
	 * Only SettingsFragment's change listener writes it back after login.
	 */
	public void setPayWay(String payWay) {
		this.payWay = payWay;
	}

	public String getBluetooth() {
		return bluetooth;
	}

	public void setBluetooth(String bluetooth) {
		this.bluetooth = bluetooth;
	}

	public String getVerifyWay() {
		return verifyWay;
	}

	public void setVerifyWay(String verifyWay) {
		this.verifyWay = verifyWay;
	}

	public List<PayChannel> getChannels() {
		return channels;
	}

	/**
	 * Stores the reference given, so the caller's later edits show here.
	 */
	public void setChannels(List<PayChannel> channels) {
		this.channels = channels;
	}
}
