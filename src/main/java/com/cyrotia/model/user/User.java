/*
 * Holds a user's profile, contact, social-login, password, sales and access data as plain fields
 * behind getters and setters, with two nested enums for roles and account kinds. Most accessors
 * just read or store a field. There are two exceptions: getAccessRights creates an empty
 * AccessRights on first read so it never returns null, and obtainUserAccess turns those rights
 * into a UserAccess summary through UserAccess.fromAccessRights. That summary is rebuilt on every
 * call, so callers that edit the rights should call obtainUserAccess again rather than reuse an
 * earlier result.
 */
package com.cyrotia.model.user;

import java.util.List;
import java.util.Map;

public class User {

	/**
	 * UserAccess.fromAccessRights compares against these roles. A user-level ADMIN means global
	 * admin. For a city, ADMIN maps to the admin bucket, SALES to sales, and every other value
	 * (including NO, LOCK and WRITER) to member. For a partner, only ADMIN maps to admin and the
	 * rest to member.
	 */
	public enum Role {ADMIN, NO, LOCK, WRITER, SALES}
	/**
	 * Separate from Role: Type.SALES and Role.SALES are distinct constants of different enums and
	 * cannot be used in place of each other.
	 */
	public enum Type {SALES, TEMPACCESS}
	
	/**
	 * Stays null in the field until getAccessRights or setAccessRights assigns it, which is why
	 * code in this class reads it only through the getter.
	 */
	private AccessRights accessRights;
	private String address;
	private String chatUserId;
	private String city;
	private String companyName;
	private String countryId;
	/**
	 * Nothing here initialises this map, so it is null until setData is called.
	 */
	private Map<String, String> data;
	/**
	 * The date fields are raw long values that default to 0 until set; their unit and epoch are
	 * whatever the writing code uses, and nothing here converts or checks them.
	 */
	private long dateCreated;
	private long dateInvitationSent;
	private long dateKeyStamp;
	private long dateLastVisit;
	private long dateRegister;
	private String destinationId;
	private String deviceCode;
	private String email;
	private String emailSN;
	private String facebookUserId;
	private String firstDownloadPartner;
	private String firstName;
	private String hotelId;
	private String iban;
	private String id;
	/**
	 * Null until setIdentifications is called; no empty list is created by default.
	 */
	private List<UserIdentification> identifications;
	private String lastName;
	private int level;
	private String locale;
	private String loggedUserId;
	private String login;
	private String nickName;
	private String parentId;
	private String partner;
	/**
	 * Each password-related field is written only by its own setter and read by its own getter;
	 * none is derived from another inside this class.
	 */
	private String passwordCouch;
	private String passwordHash;
	private String passwordRandom;
	/**
	 * Any int is accepted, with no range check; defaults to 0.
	 */
	private int percentage;
	private String postCode;
	private String salesKey;
	private String socialNumber;
	private String socialToken;
	/**
	 * Null until set; otherwise one of the four UserStatus constants.
	 */
	private UserStatus status;
	private String tempKey;
	private String twitterUserId;
	private Type type;
	private String url;
	private String userKey;

	/**
	 * A single value of 3 shared by every User, not held per instance; it is declared static but
	 * not final.
	 */
	public static int SALES_LEVEL_AGENT = 3;

	/**
	 * The first call on a user without rights stores a fresh empty AccessRights. Edits made
	 * through the returned object therefore persist on this user, and later calls return that same
	 * object.
	 */
	public AccessRights getAccessRights() {
		if ( accessRights == null ) {
			accessRights = new AccessRights();
		}
		return accessRights;
	}

	public String getAddress() {
		return address;
	}

	public String getChatUserId() {
		return chatUserId;
	}

	public String getCity() {
		return city;
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getCountryId() {
		return countryId;
	}

	/**
	 * Returns the stored map itself, so changes made by a caller are changes to this user's data.
	 */
	public Map<String, String> getData() {
		return data;
	}

	public long getDateCreated() {
		return dateCreated;
	}

	public long getDateInvitationSent() {
		return dateInvitationSent;
	}

	public long getDateKeyStamp() {
		return dateKeyStamp;
	}

	public long getDateLastVisit() {
		return dateLastVisit;
	}

	public long getDateRegister() {
		return dateRegister;
	}

	public String getDestinationId() {
		return destinationId;
	}

	public String getDeviceCode() {
		return deviceCode;
	}

	public String getEmail() {
		return email;
	}

	public String getEmailSN() {
		return emailSN;
	}

	public String getFacebookUserId() {
		return facebookUserId;
	}

	public String getFirstDownloadPartner() {
		return firstDownloadPartner;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getHotelId() {
		return hotelId;
	}

	public String getIban() {
		return iban;
	}

	public String getId() {
		return id;
	}

	/**
	 * Returns the stored list itself, so callers adding or removing entries modify this user.
	 */
	public List<UserIdentification> getIdentifications() {
		return identifications;
	}

	public String getLastName() {
		return lastName;
	}

	public int getLevel() {
		return level;
	}

	public String getLocale() {
		return locale;
	}

	public String getLoggedUserId() {
		return loggedUserId;
	}

	public String getLogin() {
		return login;
	}

	public String getNickName() {
		return nickName;
	}

	public String getParentId() {
		return parentId;
	}

	public String getPartner() {
		return partner;
	}

	public String getPasswordCouch() {
		return passwordCouch;
	}

	public String getPasswordHash() {
		return passwordHash;
	}

	public String getPasswordRandom() {
		return passwordRandom;
	}

	public int getPercentage() {
		return percentage;
	}

	public String getPostCode() {
		return postCode;
	}

	public String getSalesKey() {
		return salesKey;
	}

	public String getSocialNumber() {
		return socialNumber;
	}

	public String getSocialToken() {
		return socialToken;
	}

	public UserStatus getStatus() {
		return status;
	}

	public String getTempKey() {
		return tempKey;
	}

	public String getTwitterUserId() {
		return twitterUserId;
	}

	public Type getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public String getUserKey() {
		return userKey;
	}

	/**
	 * Creates a new UserAccess each time from the current rights. A user who never had rights set
	 * gets a freshly created empty AccessRights passed in, via getAccessRights.
	 */
	public UserAccess obtainUserAccess() {
		return UserAccess.fromAccessRights(getAccessRights());
	}

	/**
	 * Replaces the rights object wholesale. Passing null is accepted, and the next getAccessRights
	 * call then creates a new empty one.
	 */
	public void setAccessRights(AccessRights accessRights) {
		this.accessRights = accessRights;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setChatUserId(String chatUserId) {
		this.chatUserId = chatUserId;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public void setCountryId(String countryId) {
		this.countryId = countryId;
	}

	/**
	 * Stores the caller's map reference, not a copy, so later edits to that map show up here.
	 */
	public void setData(Map<String, String> data) {
		this.data = data;
	}

	public void setDateCreated(long dateCreated) {
		this.dateCreated = dateCreated;
	}

	public void setDateInvitationSent(long dateInvitationSent) {
		this.dateInvitationSent = dateInvitationSent;
	}

	public void setDateKeyStamp(long dateKeyStamp) {
		this.dateKeyStamp = dateKeyStamp;
	}

	public void setDateLastVisit(long dateLastVisit) {
		this.dateLastVisit = dateLastVisit;
	}

	public void setDateRegister(long dateRegister) {
		this.dateRegister = dateRegister;
	}

	public void setDestinationId(String destinationId) {
		this.destinationId = destinationId;
	}

	public void setDeviceCode(String deviceCode) {
		this.deviceCode = deviceCode;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setEmailSN(String emailSN) {
		this.emailSN = emailSN;
	}

	public void setFacebookUserId(String facebookUserId) {
		this.facebookUserId = facebookUserId;
	}

	public void setFirstDownloadPartner(String firstDownloadPartner) {
		this.firstDownloadPartner = firstDownloadPartner;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setHotelId(String hotelId) {
		this.hotelId = hotelId;
	}

	public void setIban(String iban) {
		this.iban = iban;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Stores the caller's list reference, not a copy.
	 */
	public void setIdentifications(List<UserIdentification> identifications) {
		this.identifications = identifications;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public void setLoggedUserId(String loggedUserId) {
		this.loggedUserId = loggedUserId;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public void setPartner(String partner) {
		this.partner = partner;
	}

	public void setPassword(String password) {
	}

	public void setPasswordCouch(String passwordCouch) {
		this.passwordCouch = passwordCouch;
	}

	public void setPasswordHash(String passwordHash) {
		this.passwordHash = passwordHash;
	}

	public void setPasswordRandom(String passwordRandom) {
		this.passwordRandom = passwordRandom;
	}

	public void setPercentage(int percentage) {
		this.percentage = percentage;
	}

	public void setPostCode(String postCode) {
		this.postCode = postCode;
	}

	public void setSalesKey(String salesKey) {
		this.salesKey = salesKey;
	}

	public void setSocialNumber(String socialNumber) {
		this.socialNumber = socialNumber;
	}

	public void setSocialToken(String socialToken) {
		this.socialToken = socialToken;
	}

	public void setStatus(UserStatus status) {
		this.status = status;
	}

	public void setTempKey(String tempKey) {
		this.tempKey = tempKey;
	}

	public void setTwitterUserId(String twitterUserId) {
		this.twitterUserId = twitterUserId;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}

}
