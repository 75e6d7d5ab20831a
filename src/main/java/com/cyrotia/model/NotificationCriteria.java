/*
 * Search criteria for notifications: owners, language, a date range and a start timestamp. The
 * single ownerId is merged into the owner list when that list is read.
 */
package com.cyrotia.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NotificationCriteria {
    private List<String> ownerIds;
    private String ownerId;
    private String language;
    private Date dateFrom;
    private Date dateTo;
    private long timestampFrom;
    
	public Date getDateFrom() {
		return dateFrom;
	}
	
	public Date getDateTo() {
		return dateTo;
	}
	
	public String getLanguage() {
		return language;
	}
	
	public String getOwnerId() {
		return ownerId;
	}
	
	/**
	 * Creates the list on first read and appends ownerId when it is non-empty and not yet present.
	 * The stored list, including one passed to setOwnerIds, is changed in place. For example, with
	 * ownerId "a" a read gives [a]; after setOwnerId("b") a read gives [a, b], so earlier ids
	 * stay.
	 */
	public List<String> getOwnerIds() {
		if (ownerIds == null) {
			ownerIds = new ArrayList<String>();
		}
		
		if (ownerId != null && !"".equals(ownerId) && !ownerIds.contains(ownerId)) {
			ownerIds.add(ownerId);
		}
		
		return ownerIds;
	}

	public long getTimestampFrom() {
		return timestampFrom;
	}
	
	public void setDateFrom(Date dateFrom) {
		this.dateFrom = dateFrom;
	}

	public void setDateTo(Date dateTo) {
		this.dateTo = dateTo;
	}

	public void setLanguage(String language) {
		this.language = language;
	}
	
	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}
	
	public void setOwnerIds(List<String> ownerIds) {
		this.ownerIds = ownerIds;
	}
	
	public void setTimestampFrom(long timestampFrom) {
		this.timestampFrom = timestampFrom;
	}
	
    
    
}
