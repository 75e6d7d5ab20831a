package com.cyrotia.mtg.model.misc;

/**
 * Kind of place a QR code joins the user to.
 */
public enum QR_OBJECT {
	hotel,				// joining a hotel with the QR code
	restr,				// joining a restaurant with the QR code
	shop
}
