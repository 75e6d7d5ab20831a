/*
 * A notification record with a title, description, image URLs, owner id and owner info, plus two
 * long values, updated and month, whose units the shown code does not fix. All fields are plain
 * accessors with no defaults or checks.
 */
package com.cyrotia.model;

import java.util.List;

public class Notification {
	private String	   id;
	private String     title;
	private String     description;
	private long	   updated;
	private List<String> imageUrls; 
	private long	   month;
	private String     ownerId;
	private String     ownerInfo;
	
	public String getDescription() {
		return description;
	}

	public String getId() {
		return id;
	}

	public List<String> getImageUrls() {
		return imageUrls;
	}
	
	public long getMonth() {
		return month;
	}
	
	public String getOwnerId() {
		return ownerId;
	}

	public String getOwnerInfo() {
		return ownerInfo;
	}

	public String getTitle() {
		return title;
	}

	public long getUpdated() {
		return updated;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Stores the list that getImageUrls returns, even though the two names differ; the reference
	 * is kept as given.
	 */
	public void setImages(List<String> imageUrls) {
		this.imageUrls = imageUrls;
	}
	
	public void setMonth(long month) {
		this.month = month;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public void setOwnerInfo(String ownerInfo) {
		this.ownerInfo = ownerInfo;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUpdated(long updated) {
		this.updated = updated;
	}

}
