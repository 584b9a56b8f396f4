/*
 * Holds an operator account as ten text fields with setters only and no getters. Gson maps JSON by
 * field name, so the upper-case names must match the answer's keys.
 */
package com.ixtezo.pospal.model;

/**
 * An operator account as returned by the account check.
 */
public class AccessAccount {
	/**
	 * Kept as text like every other field here, even where the value looks numeric.
	 */
	private String ID;
	private String LOGIN_NAME;
	private String OP_NAME;
	private String BUSI_ID;
	private String LOGIN_TIME;
	private String IMEI;
	private String TE_TYPE;
	private String APP_VER;
	private String USER_TYPE;
	private String USER_STATE;

	public void setID(String ID) {
		this.ID = ID;
	}

	public void setLOGIN_NAME(String LOGIN_NAME) {
		this.LOGIN_NAME = LOGIN_NAME;
	}

	public void setOP_NAME(String OP_NAME) {
		this.OP_NAME = OP_NAME;
	}

	public void setBUSI_ID(String BUSI_ID) {
		this.BUSI_ID = BUSI_ID;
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
}
