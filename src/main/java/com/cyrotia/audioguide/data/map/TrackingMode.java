/*
 * Lists three tracking modes; no behavior is attached to them in this enum.
 */
package com.cyrotia.audioguide.data.map;

public enum TrackingMode {

	NONE,

	FOLLOW,

	FOLLOW_BEARING

}
