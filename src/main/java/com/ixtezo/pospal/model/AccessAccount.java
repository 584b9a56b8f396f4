package com.ixtezo.pospal.model;

/**
 * An operator account as returned by the account check.
 */
public class AccessAccount {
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

	public String getID() {
		return ID;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public String getLOGIN_NAME() {
		return LOGIN_NAME;
	}

	public void setLOGIN_NAME(String LOGIN_NAME) {
		this.LOGIN_NAME = LOGIN_NAME;
	}

	public String getOP_NAME() {
		return OP_NAME;
	}

	public void setOP_NAME(String OP_NAME) {
		this.OP_NAME = OP_NAME;
	}

	public String getBUSI_ID() {
		return BUSI_ID;
	}

	public void setBUSI_ID(String BUSI_ID) {
		this.BUSI_ID = BUSI_ID;
	}

	public String getLOGIN_TIME() {
		return LOGIN_TIME;
	}

	public void setLOGIN_TIME(String LOGIN_TIME) {
		this.LOGIN_TIME = LOGIN_TIME;
	}

	public String getIMEI() {
		return IMEI;
	}

	public void setIMEI(String IMEI) {
		this.IMEI = IMEI;
	}

	public String getTE_TYPE() {
		return TE_TYPE;
	}

	public void setTE_TYPE(String TE_TYPE) {
		this.TE_TYPE = TE_TYPE;
	}

	public String getAPP_VER() {
		return APP_VER;
	}

	public void setAPP_VER(String APP_VER) {
		this.APP_VER = APP_VER;
	}

	public String getUSER_TYPE() {
		return USER_TYPE;
	}

	public void setUSER_TYPE(String USER_TYPE) {
		this.USER_TYPE = USER_TYPE;
	}

	public String getUSER_STATE() {
		return USER_STATE;
	}

	public void setUSER_STATE(String USER_STATE) {
		this.USER_STATE = USER_STATE;
	}
}
