/*
 * Wraps a single PoiTagIndex in one public field, null until set.
 */
package com.cyrotia.mtg.model.json;

import com.cyrotia.mtg.model.misc.PoiTagIndex;

public class PoiTagIndexDoc {
	public PoiTagIndex poiTagIndex;
}
