/*
 * A role within one city, plus the partner roles under it keyed by id. getPartners creates the map
 * on first read, so entries can be added at once.
 */
package com.cyrotia.model.user;

import com.cyrotia.model.user.User.Role;

import java.util.HashMap;
import java.util.Map;

public class CityRole {
	private String cityId;
	private Role role;
	private Map<String, PartnerRole> partners;
	
	public String getCityId() {
		return cityId;
	}
	
	public Map<String, PartnerRole> getPartners() {
		if( this.partners == null )
			this.partners = new HashMap<>();		
		return partners;
	}
	
	public Role getRole() {
		return role;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}
	
	public void setPartners(Map<String, PartnerRole> partners) {
		this.partners = partners;
	}

	public void setRole(Role role) {
		this.role = role;
	}
	
}
