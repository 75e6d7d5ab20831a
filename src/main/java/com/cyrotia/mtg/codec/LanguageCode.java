/*
 * Target languages for decode, which selects one decoder helper for each.
 */
package com.cyrotia.mtg.codec;

public enum LanguageCode {
	EN,
	RU,
	DE
}
