package com.ixtezo.pospal.model;

/**
 * Outcome of a gateway answer: success flag, or the error code and message.
 */
public class ServiceResult {
	private boolean isSucc;
	private String errCode;
	private String errMsg;

	public boolean getIsSucc() {
		return isSucc;
	}

	public void setIsSucc(boolean isSucc) {
		this.isSucc = isSucc;
	}

	public void setErrCode(String errCode) {
		this.errCode = errCode;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}
}
