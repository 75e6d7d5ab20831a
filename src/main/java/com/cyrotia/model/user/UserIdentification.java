package com.cyrotia.model.user;

/**
 * A way the user proved who they are (an SMS code to a mobile number). status 1 means confirmed.
 */
public class UserIdentification {
	public enum ITYPE {sms}

	private ITYPE itype;
	private String mobile;
	private String code;
	private int status;

	public ITYPE getItype() {
		return itype;
	}
	public String getMobile() {
		return mobile;
	}
	public int getStatus() {
		return status;
	}
	public void setItype(ITYPE itype) {
		this.itype = itype;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public void setCode(String code) {
		this.code = code;
	}
}
