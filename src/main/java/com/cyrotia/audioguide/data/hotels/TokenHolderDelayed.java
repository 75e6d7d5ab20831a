/*
 * Mutable holder that keeps an access token together with a user's identity, profile, company,
 * language and a hotels value as one unit. Every field starts as null and changes only through its
 * setter. No setter validates, copies or transforms its argument, so each getter returns exactly
 * what was last set.
 */
package com.cyrotia.audioguide.data.hotels;

import com.cyrotia.mtg.model.misc.Language;

public class TokenHolderDelayed {

	private String token;
	private String userId;
	private String firstName;
	private String lastName;
	private String email;
	private String couchPassword;
	private String companyName;
	private String profileName;
	private String snUser;
	private Language lang;
	
	/**
	 * The hotels value is kept as one String; nothing in this class parses or splits it.
	 */
	private String hotels;

	/**
	 * Leaves every field null, so values must be set before they are read.
	 */
	public TokenHolderDelayed() {
		super();
	}

	
	public String getCompanyName() {
		return companyName;
	}

	public String getCouchPassword() {
		return couchPassword;
	}

	public String getEmail() {
		return email;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getHotels() {
		return hotels;
	}

	public Language getLang() {
		return lang;
	}

	public String getLastName() {
		return lastName;
	}

	public String getProfileName() {
		return profileName;
	}

	public String getSnUser() {
		return snUser;
	}

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public void setCouchPassword(String couchPassword) {
		this.couchPassword = couchPassword;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setHotels(String hotels) {
		this.hotels = hotels;
	}

	public void setLang(Language lang) {
		this.lang = lang;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setProfileName(String profileName) {
		this.profileName = profileName;
	}

	public void setSnUser(String snUser) {
		this.snUser = snUser;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

}
