package com.cyrotia.audioguide.data.hotels;

/**
 * The token and user id the server returns on sign-in or registration, the partners the user
 * loaded before, and data the caller carries along.
 */
public class TokenHolder {

	private String token;
	private String userId;
	private QRResponseDataHolder downloadPartners;
	private Object auxiliaryData;

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}

	public QRResponseDataHolder getDownloadPartners() {
		return downloadPartners;
	}

	public Object getAuxiliaryData() {
		return auxiliaryData;
	}

	public void setAuxiliaryData(Object auxiliaryData) {
		this.auxiliaryData = auxiliaryData;
	}
}
