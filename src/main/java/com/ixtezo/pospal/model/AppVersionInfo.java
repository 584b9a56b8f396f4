/*
 * Describes the offered app version. URL, version and remark have getters; the app type is set
 * only.
 */
package com.ixtezo.pospal.model;

/**
 * The newest app version offered by the update check.
 */
public class AppVersionInfo {
	private String APP_TYPE;
	private String APP_URL;
	private String APP_VER;
	private String APP_VER_RM;

	public void setAPP_TYPE(String APP_TYPE) {
		this.APP_TYPE = APP_TYPE;
	}

	/**
	 * Address from which the offered version is fetched.
	 */
	public String getAPP_URL() {
		return APP_URL;
	}

	public void setAPP_URL(String APP_URL) {
		this.APP_URL = APP_URL;
	}

	/**
	 * The offered version, kept as text.
	 */
	public String getAPP_VER() {
		return APP_VER;
	}

	public void setAPP_VER(String APP_VER) {
		this.APP_VER = APP_VER;
	}

	public String getAPP_VER_RM() {
		return APP_VER_RM;
	}

	public void setAPP_VER_RM(String APP_VER_RM) {
		this.APP_VER_RM = APP_VER_RM;
	}
}
