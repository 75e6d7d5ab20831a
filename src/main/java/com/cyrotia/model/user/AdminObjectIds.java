/*
 * Four public sets of ids, for cities, partners, hotels and sales points, each starting empty.
 */
package com.cyrotia.model.user;

import java.util.HashSet;
import java.util.Set;

public class AdminObjectIds {
	public Set<String> cityIds = new HashSet<>();
	public Set<String> partnerIds = new HashSet<>();
	public Set<String> hotelIds = new HashSet<>();
	public Set<String> salesPointIds = new HashSet<>();
}
