/*
 * Mutable record of a visit event with public fields and matching accessors. Every instance gets a
 * random UUID string as its id and an empty visitor list. The three-argument constructor runs that
 * setup first and then stores the caller's own list in place of the empty one.
 */
package com.cyrotia.model;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class VisitInfo {

	public String eventName;
	public String id;
	public String partnerId;
	public String table;
	public long timestamp;
	public List<Visitor> visitors;

	public VisitInfo() {
		super();
		visitors = new ArrayList<Visitor>();
		// The id is a fresh random UUID string, so instances differ until setId overrides it.
		id = UUID.randomUUID().toString();
	}

	public VisitInfo(long timestamp, String partnerId, List<Visitor> visitors) {
		// this() runs first, so the id is still generated. The visitors argument then replaces the
		// empty list, which means passing null leaves visitors null.
		this();
		this.timestamp = timestamp;
		this.partnerId = partnerId;
		this.visitors = visitors;
	}

	public String getEventName() {
		return eventName;
	}

	public String getId() {
		return id;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public String getTable() {
		return table;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public List<Visitor> getVisitors() {
		return visitors;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public void setTable(String table) {
		this.table = table;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setVisitors(List<Visitor> visitors) {
		this.visitors = visitors;
	}

}
