/*
 * Contract for records carrying an id and a Long version that can be incremented and compared.
 */
package com.cyrotia.model;

public interface Versioned<T> {

	String getId();

	Long getVersion();

	void setVersion(Long version);

	void incrementVersion();

	boolean isNotOlderThan(T another);

}
