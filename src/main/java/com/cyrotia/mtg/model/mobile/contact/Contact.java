/*
 * Holds one contact record: its id, destination and parent links, postal and web details, phones,
 * a social network map and a wifi list, with getters only.
 */
package com.cyrotia.mtg.model.mobile.contact;

import com.cyrotia.model.Business;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Contact {
	private String id;
	private String destinationId;
	private String parentId;
	private Business.BUZ_TYPE parentType;
	private String street;
	private String postCode;
	private String city;
	private String email;
	private String web;
	/**
	 * Starts as an empty list rather than null, unlike socialNetworks and wifis, which stay null
	 * until filled.
	 */
	private List<Phone> phones = new ArrayList<Phone>();
	private Map<String, String> socialNetworks;
	private List<Wifi> wifis;

	public String getId() {
		return id;
	}
	public String getDestinationId() {
		return destinationId;
	}
	public String getParentId() {
		return parentId;
	}
	public Business.BUZ_TYPE getParentType() {
		return parentType;
	}
	public String getStreet() {
		return street;
	}
	public String getPostCode() {
		return postCode;
	}
	public String getCity() {
		return city;
	}
	public String getEmail() {
		return email;
	}
	public String getWeb() {
		return web;
	}
	/**
	 * Returns the list itself, so a caller that adds to it changes this contact.
	 */
	public List<Phone> getPhones() {
		return phones;
	}
	public Map<String, String> getSocialNetworks() {
		return socialNetworks;
	}
	public List<Wifi> getWifis() {
		return wifis;
	}
}
