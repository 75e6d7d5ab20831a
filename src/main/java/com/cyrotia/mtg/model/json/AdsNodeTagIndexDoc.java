/*
 * Wraps a single AdsNodeTagIndex in one public field, null until set.
 */
package com.cyrotia.mtg.model.json;

import com.cyrotia.mtg.model.misc.AdsNodeTagIndex;

public class AdsNodeTagIndexDoc {
	public AdsNodeTagIndex adsNodeTagIndex;
}
