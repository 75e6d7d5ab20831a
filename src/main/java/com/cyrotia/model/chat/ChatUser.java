/*
 * Represents a chat participant with an id, a nick name and an optional custom nick name, first
 * and last names, a company name, a public key, creation and update dates, and a me flag. Fluent
 * methods forward to the setters and return this; customNickName is the only field without one.
 * The two date getters fill in the current time when their field is null, so merely reading a user
 * can change it.
 */
package com.cyrotia.model.chat;



import java.util.Date;

public class ChatUser {
	private String   companyName;
	private String   customNickName;
	private Date     dateCreated;
	private Date     dateUpdated;
	private String   firstName;
	private String   id;
	private String   lastName;
	/**
	 * False by default; it is set through me(true) or setMe.
	 */
	private boolean  me;
	private String   nickName;
	private String   publicKey;
	
	public ChatUser companyName(String value) {
		setCompanyName(value);
		return this;
	}

	public ChatUser dateCreated(Date value) {
		setDateCreated(value);
		return this;
	}

	public ChatUser dateUpdated(Date value) {
		setDateUpdated(value);
		return this;
	}

	public ChatUser firstName(String value) {
		setFirstName(value);
		return this;
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getCustomNickName() {
		return customNickName;
	}

	public Date getDateCreated() {
		// On the first call with no date set, this stores new Date() and returns it, so later
		// calls return that same instant rather than a fresh one. Calling setDateCreated(null)
		// makes the next read stamp a new time.
		if (dateCreated == null) {
			dateCreated = new Date();
		}
		return dateCreated;
	}

	public Date getDateUpdated() {
		// Uses the same lazy default as getDateCreated but fills it independently, so the two
		// dates can differ by the time between their first reads.
		if (dateUpdated == null) {
			dateUpdated = new Date();
		}
		return dateUpdated;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getId() {
		return id;
	}

	public String getLastName() {
		return lastName;
	}

	public String getNickName() {
		return nickName;
	}

	public String getPublicKey() {
		return publicKey;
	}

	public ChatUser id(String value) {
		setId(value);
		return this;
	}

	public boolean isMe() {
		return me;
	}

	public ChatUser lastName(String value) {
		setLastName(value);
		return this;
	}

	public ChatUser me(boolean value) {
		setMe(value);
		return this;
	}

	public ChatUser nickName(String value) {
		setNickName(value);
		return this;
	}

	public ChatUser publicKey(String value) {
		setPublicKey(value);
		return this;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public void setCustomNickName(String customNickName) {
		this.customNickName = customNickName;
	}

	public void setDateCreated(Date dateCreated) {
		this.dateCreated = dateCreated;
	}

	public void setDateUpdated(Date dateUpdated) {
		this.dateUpdated = dateUpdated;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setMe(boolean me) {
		this.me = me;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setPublicKey(String publicKey) {
		this.publicKey = publicKey;
	}

	@Override
	public String toString() {
		// Reads dateCreated and dateUpdated directly, so both print as null until a getter has
		// been called or a date has been set.
		return new StringBuilder("ChatUser [id=").append(id).append(", nickName=").append(nickName).append(", customNickName=").append(customNickName).append(", dateCreated=")
				.append(dateCreated).append(", dateUpdated=").append(dateUpdated).append(", me=").append(me).append(", publicKey=").append(publicKey).append(", firstName=")
				.append(firstName).append(", lastName=").append(lastName).append(", companyName=").append(companyName).append("]").toString();
	}
}
