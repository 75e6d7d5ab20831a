package com.cyrotia.mtg.model.mobile.contact;

import java.util.List;

/**
 * A form parameter of a provider's sign-in step. values[0] is the value or a reference to one
 * ("vars:user_mobile", "resp:key", "ticket:login"); format holds a regex and its replacement.
 */
public class FrmParam {
	public enum FNAME {user_mobile}

	private List<Object> values;
	private List<String> format;

	public List<Object> getValues() {
		return values;
	}
	public List<String> getFormat() {
		return format;
	}
}
