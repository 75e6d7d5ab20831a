/*
 * Lists the supported currency codes and exposes their names as a list and as a name-to-name map.
 * Both are static collections filled from values() on their first call when empty, and every later
 * call returns the same instances.
 */
package com.cyrotia.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum Currency {
	CHF, EUR, RUB, USD, GBR;

	/**
	 * Shared by all callers; a caller that clears it causes the next list() call to refill it.
	 */
	private static List<String> list = new ArrayList<String>();

	public static List<String> list() {
		if (list.size() == 0) {
			for (Currency item : values()) {
				list.add(item.name());
			}
		}
		return list;
	}

	private final static Map<String, String> map = new HashMap<String, String>();

	public static Map<String, String> map() {
		// Key and value are both the constant name, e.g. "EUR" maps to "EUR", in the map form some
		// consumers expect.
		if (map.size() == 0) {
			for (Currency item : values()) {
				map.put(item.name(), item.name());
			}
		}
		return map;

	}
}
