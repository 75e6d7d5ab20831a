/*
 * Carries a row count, a media size and a timestamp string.
 */
package com.cyrotia.mtg.model.json;

public class DbMetaDoc {
	public int totalRows;
	public long mediaSize;
	public String jsonDbTimestamp;
}
