/*
 * Maps media file keys to nested string maps, plus a flat attribute map; both start null.
 */
package com.cyrotia.mtg.model.json;

import java.util.Map;

public class MediaDoc {

	public Map<String, Map<String, String>> mediaFiles;
	public Map<String, String> mediaAttributes;

}
