package com.cyrotia.audioguide.data.hotels;

/**
 * Result of a server call: the parsed response, or the error code when the call failed. A null
 * response code means success.
 */
public class ResponseHolder<T> {

	private T response;
	private String responseCode;

	public ResponseHolder(T response) {
		this.response = response;
	}

	public ResponseHolder(String responseCode) {
		this.responseCode = responseCode;
	}

	public T getResponse() {
		return response;
	}

	public String getResponseCode() {
		return responseCode;
	}
}
