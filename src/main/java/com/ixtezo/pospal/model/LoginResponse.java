/*
 * Keeps the login answer in one process-wide instance. getInstance creates it on first use, and
 * setters fill it field by field. Every caller of getInstance shares the same object, so a later
 * login's setters overwrite the earlier values. The class has no getters, and its upper-case names
 * follow the answer's keys.
 */
package com.ixtezo.pospal.model;

import java.util.List;

/**
 * Login answer kept in one shared instance.
 */
public class LoginResponse {
	/**
	 * Key from the login answer, kept as text.
	 */
	private String KEY;
	private String ID;
	private String BUSI_NAME;
	private String BUSI_TYPE;
	private String CHARGE_MODE;
	private String PROFIT;
	private String AMOUNT_LIMIT;
	private String REFUND_AT_SCENE;
	private String TIME_LIMIT;
	private String BUSI_ID;
	private String USER_ID;
	private String LOGIN_NAME;
	/**
	 * The login password is kept as text in this shared instance for as long as the process lives.
	 */
	private String LOGIN_PWD;
	private String OP_NAME;
	private String LOGIN_TIME;
	private String IMEI;
	private String TE_TYPE;
	private String APP_VER;
	private String USER_TYPE;
	private String USER_STATE;
	/**
	 * Pay channels as sent; null until the setter runs.
	 */
	private List<PayChannel> BUSI_PAY_CHANNELS;

	/**
	 * The shared instance, created lazily and never reset here.
	 */
	private static LoginResponse instance;

	/**
	 * synchronized so that two threads calling at first use cannot create two instances.
	 */
	public static synchronized LoginResponse getInstance() {
		if (instance == null) {
			instance = new LoginResponse();
		}
		return instance;
	}

	public void setKEY(String KEY) {
		this.KEY = KEY;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public void setBUSI_NAME(String BUSI_NAME) {
		this.BUSI_NAME = BUSI_NAME;
	}

	public void setBUSI_TYPE(String BUSI_TYPE) {
		this.BUSI_TYPE = BUSI_TYPE;
	}

	public void setCHARGE_MODE(String CHARGE_MODE) {
		this.CHARGE_MODE = CHARGE_MODE;
	}

	public void setPROFIT(String PROFIT) {
		this.PROFIT = PROFIT;
	}

	public void setAMOUNT_LIMIT(String AMOUNT_LIMIT) {
		this.AMOUNT_LIMIT = AMOUNT_LIMIT;
	}

	public void setREFUND_AT_SCENE(String REFUND_AT_SCENE) {
		this.REFUND_AT_SCENE = REFUND_AT_SCENE;
	}

	public void setTIME_LIMIT(String TIME_LIMIT) {
		this.TIME_LIMIT = TIME_LIMIT;
	}

	public void setBUSI_ID(String BUSI_ID) {
		this.BUSI_ID = BUSI_ID;
	}

	public void setUSER_ID(String USER_ID) {
		this.USER_ID = USER_ID;
	}

	public void setLOGIN_NAME(String LOGIN_NAME) {
		this.LOGIN_NAME = LOGIN_NAME;
	}

	public void setLOGIN_PWD(String LOGIN_PWD) {
		this.LOGIN_PWD = LOGIN_PWD;
	}

	public void setOP_NAME(String OP_NAME) {
		this.OP_NAME = OP_NAME;
	}

	public void setLOGIN_TIME(String LOGIN_TIME) {
		this.LOGIN_TIME = LOGIN_TIME;
	}

	public void setIMEI(String IMEI) {
		this.IMEI = IMEI;
	}

	public void setTE_TYPE(String TE_TYPE) {
		this.TE_TYPE = TE_TYPE;
	}

	public void setAPP_VER(String APP_VER) {
		this.APP_VER = APP_VER;
	}

	public void setUSER_TYPE(String USER_TYPE) {
		this.USER_TYPE = USER_TYPE;
	}

	public void setUSER_STATE(String USER_STATE) {
		this.USER_STATE = USER_STATE;
	}

	/**
	 * Keeps the caller's list itself, so later changes to that list show through here.
	 */
	public void setBUSI_PAY_CHANNELS(List<PayChannel> BUSI_PAY_CHANNELS) {
		this.BUSI_PAY_CHANNELS = BUSI_PAY_CHANNELS;
	}
}
