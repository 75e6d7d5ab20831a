/*
 * Holds one hotel entry for chat data: an id, a name, an allowed flag and a last date. Values are
 * set either through plain setters or through fluent methods that call those setters and return
 * the same instance, so calls can be chained.
 */
package com.cyrotia.model.chat;


import java.util.Date;

public class ChatHotel {
	private boolean    allowed;
	private String     id;
	private Date       lastDate;
	private String     name;
	
	/**
	 * Only ever sets the flag to true; clearing it needs setAllowed(false).
	 */
	public ChatHotel allowed() {
		setAllowed(true);
		return this;
	}

	public String getId() {
		return id;
	}

	public Date getLastDate() {
		return lastDate;
	}

	public String getName() {
		return name;
	}

	public ChatHotel id(String value) {
		setId(value);
		return this;
	}

	public boolean isAllowed() {
		return allowed;
	}

	public ChatHotel lastDate(Date value) {
		setLastDate(value);
		return this;
	}

	public ChatHotel name(String value) {
		setName(value);
		return this;
	}

	public void setAllowed(boolean allowed) {
		this.allowed = allowed;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLastDate(Date lastDate) {
		this.lastDate = lastDate;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return new StringBuilder("ChatHotel [id=").append(id).append(", name=").append(name).append(", allowed=").append(allowed).append(", lastDate=").append(lastDate).append("]")
				.toString();
	}
}
