/*
 * Carries a single integer discout value with a getter and no setter.
 */
package com.cyrotia.mtg.model.hotel;

public class ShopDiscount {
	private int discout;

	public int getDiscout() {
		return discout;
	}
}
