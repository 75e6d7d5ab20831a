/*
 * Kinds of ad action; every new AdsAction starts as DISCOUNT.
 */
package com.cyrotia.model.ads;

public enum ACTTYPE {
	DISCOUNT, GIFT, ACTION, ACTION3FOR2, ACTION2FOR1, HAPPYHOUR, NEW_OFFER
}
