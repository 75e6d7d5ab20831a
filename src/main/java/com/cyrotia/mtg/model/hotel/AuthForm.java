/*
 * Collects request fields through three constructors, each starting from email and password, plus
 * two setters for companyName and nickName; any field that no constructor or setter reaches stays
 * null.
 */
package com.cyrotia.mtg.model.hotel;

/**
 * Body of the auth/* and user/updateSelf requests (sent as JSON).
 */
public class AuthForm {
	private String email;
	private String password;
	private String firstName;
	private String lastName;
	private String companyName;
	private String nickName;
	private String snType;
	private String snToken;

	public AuthForm(String email, String password) {
		this.email = email;
		this.password = password;
	}

	public AuthForm(String email, String password, String firstName, String lastName) {
		// Delegating first keeps email and password set the same way in every constructor.
		this(email, password);
		this.firstName = firstName;
		this.lastName = lastName;
	}

	/**
	 * Unlike the four-argument form, this leaves lastName null and fills snType and snToken
	 * instead.
	 */
	public AuthForm(String email, String password, String firstName, String snType, String snToken) {
		this(email, password);
		this.firstName = firstName;
		this.snType = snType;
		this.snToken = snToken;
	}
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
}
