/*
 * Contract for objects that expose a string id, as ImageFile does.
 */
package com.cyrotia.model;

public interface HasId {

	String getId();

}
