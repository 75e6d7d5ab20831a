package com.cyrotia.audioguide.data.hotels;

/**
 * The token and user id the server returns on sign-in or registration, with data the caller
 * carries along.
 */
public class TokenHolder {

	private String token;
	private String userId;
	private Object auxiliaryData;

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}

	public Object getAuxiliaryData() {
		return auxiliaryData;
	}

	public void setAuxiliaryData(Object auxiliaryData) {
		this.auxiliaryData = auxiliaryData;
	}
}
