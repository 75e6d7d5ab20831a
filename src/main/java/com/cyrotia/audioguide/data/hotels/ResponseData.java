package com.cyrotia.audioguide.data.hotels;

import java.util.Map;

/**
 * A server reply: its status code and its JSON body as a map (also read by Gson).
 */
public class ResponseData {

	private int code;
	private Map<String, Object> body;

	public ResponseData() {
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public Map<String, Object> getBody() {
		return body;
	}

	public void setBody(Map<String, Object> body) {
		this.body = body;
	}
}
