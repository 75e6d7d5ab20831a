/*
 * Wraps one phone number string, readable through its getter only.
 */
package com.cyrotia.mtg.model.mobile.contact;

public class Phone {
	private String number;

	public String getNumber() {
		return number;
	}
}
