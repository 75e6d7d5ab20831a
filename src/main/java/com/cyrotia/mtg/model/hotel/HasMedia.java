/*
 * Describes an item, marked as hotel or not by isHotel, that records a total media size and a map
 * of media sizes per language.
 */
package com.cyrotia.mtg.model.hotel;

import com.cyrotia.mtg.model.misc.Language;

import java.util.Map;

public interface HasMedia {
	
	boolean isHotel();
	String getId();
	
	void setMediaSize(long mediaSize);
	long getMediaSize();

	void setLangMediaSizes(Map<Language, Long> langMediaSizes);
	Map<Language, Long> getLangMediaSizes();
}
