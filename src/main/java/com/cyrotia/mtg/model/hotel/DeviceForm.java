/*
 * Wraps one device code string; the constructor stores it through the setter and nothing validates
 * it.
 */
package com.cyrotia.mtg.model.hotel;

public class DeviceForm {

	private String deviceCode;
	
	public DeviceForm(String deviceCode) {
		setDeviceCode(deviceCode);
	}
	
	public String getDeviceCode() {
		return deviceCode;
	}

	public void setDeviceCode(String deviceCode) {
		this.deviceCode = deviceCode;
	}
}
