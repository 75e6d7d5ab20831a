/*
 * Contract for objects that expose a status from STATUS; the interface also declares a three-level
 * MODE enum.
 */
package com.cyrotia.model;

public interface PStatus {
	public static enum MODE {free, list, full}
	public static enum STATUS {active, ready, inactive, deleted}

	STATUS getPStatus();
	void setPStatus(STATUS status);
}
