/*
 * Models a chat room tied to a hotel and an owner, with a name, an optional custom name, a general
 * flag, a creation date and a public key. Fluent methods call the matching setter and return this
 * for chaining; customName is the one field with only a plain setter.
 */
package com.cyrotia.model.chat;



import java.util.Date;

public class ChatRoom {
	private String   customName;
	private Date     dateCreated;
	/**
	 * False unless set; general(boolean) takes the value explicitly, unlike ChatHotel.allowed(),
	 * which can only turn its flag on.
	 */
	private boolean  general;
	private String   hotelId;
	private String   id;
	private String   name;
	private String   ownerId;
	private String   publicKey;
	
	public ChatRoom dateCreated(Date value) {
		setDateCreated(value);
		return this;
	}

	public ChatRoom general(boolean value) {
		setGeneral(value);
		return this;
	}

	public String getCustomName() {
		return customName;
	}

	/**
	 * Returns the stored Date object itself, so a caller that mutates it also changes the room's
	 * creation date.
	 */
	public Date getDateCreated() {
		return dateCreated;
	}

	public String getHotelId() {
		return hotelId;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public String getPublicKey() {
		return publicKey;
	}

	public ChatRoom hotelId(String value) {
		setHotelId(value);
		return this;
	}

	public ChatRoom id(String value) {
		setId(value);
		return this;
	}

	public boolean isGeneral() {
		return general;
	}

	public ChatRoom name(String value) {
		setName(value);
		return this;
	}

	public ChatRoom ownerId(String value) {
		setOwnerId(value);
		return this;
	}

	public ChatRoom publicKey(String value) {
		setPublicKey(value);
		return this;
	}

	public void setCustomName(String customName) {
		this.customName = customName;
	}

	public void setDateCreated(Date dateCreated) {
		this.dateCreated = dateCreated;
	}

	public void setGeneral(boolean general) {
		this.general = general;
	}

	public void setHotelId(String hotelId) {
		this.hotelId = hotelId;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public void setPublicKey(String publicKey) {
		this.publicKey = publicKey;
	}

	@Override
	public String toString() {
		// Lists all eight fields, starting with id, name and customName; any unset field prints as
		// null.
		return new StringBuilder("ChatRoom [id=").append(id).append(", name=").append(name).append(", customName=").append(customName).append(", general=").append(general)
				.append(", dateCreated=").append(dateCreated).append(", ownerId=").append(ownerId).append(", hotelId=").append(hotelId).append(", publicKey=").append(publicKey).append("]").toString();
	}
}
