package com.cyrotia.model;

/**
 * A destination's texts in one language.
 */
public class DestinationDetails {
	private String name;

	public String getName() {
		return name;
	}
}
