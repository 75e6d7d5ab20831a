/*
 * Names of media metadata values: width, height, duration and pauses.
 */
package com.cyrotia.model;

public enum Meta {
	width, height, duration, pauses

}
