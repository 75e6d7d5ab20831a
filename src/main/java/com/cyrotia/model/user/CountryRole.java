/*
 * A role within one country, plus the partner roles under it keyed by id. getPartners creates the
 * map on first read, so callers never get null from it.
 */
package com.cyrotia.model.user;

import com.cyrotia.model.user.User.Role;

import java.util.HashMap;
import java.util.Map;

public class CountryRole {
	private String countryId;	
	private Role role;
	private Map<String, PartnerRole> partners;
	public String getCountryId() {
		return countryId;
	}
	public Map<String, PartnerRole> getPartners() {
		if( this.partners == null )
			this.partners = new HashMap<>();
		return partners;
	}
	public Role getRole() {
		return role;
	}
	public void setCountryId(String country) {
		this.countryId = country;
	}
	public void setPartners(Map<String, PartnerRole> partners) {
		this.partners = partners;
	}
	public void setRole(Role role) {
		this.role = role;
	}

}
