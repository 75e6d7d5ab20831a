/*
 * Holds one stay's estimation record: user, stay and object ids, a date, an untyped estimations
 * map and a status.
 */
package com.cyrotia.mtg.model.json;

import java.util.Map;

public class HotelEstimationDoc {
	public String userId;
	public String stayId;
	public long date;
	public Map<String, Object> estimations;
	public String status;
	public String objectId;
}
