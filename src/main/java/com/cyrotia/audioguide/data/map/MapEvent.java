/*
 * Empty marker interface giving ScrollEvent and ZoomEvent a shared type.
 */
package com.cyrotia.audioguide.data.map;

public interface MapEvent {
}
