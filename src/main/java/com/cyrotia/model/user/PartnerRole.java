/*
 * A role within one partner, with the hotel roles and sales point roles beneath it, each map keyed
 * by id. Both map getters create an empty HashMap on first read. A null passed to a setter is
 * therefore replaced on the next get.
 */
package com.cyrotia.model.user;

import com.cyrotia.model.user.User.Role;

import java.util.HashMap;
import java.util.Map;

public class PartnerRole {
	private String partnerId;
	private Role role;
	private Map<String, HotelRole> hotels;
	private Map<String, SalesPointRole> salesPoints;
	
	public String getPartnerId() {
		return partnerId;
	}
	public Role getRole() {
		return role;
	}
	public Map<String, HotelRole> getHotels() {
		if( this.hotels == null )
			this.hotels = new HashMap<>();
		return hotels;
	}
	public Map<String, SalesPointRole> getSalesPoints() {
		if( this.salesPoints == null )
			this.salesPoints = new HashMap<>();
		return salesPoints;
	}
	public void setPartnerId(String partner) {
		this.partnerId = partner;
	}
	public void setRole(Role role) {
		this.role = role;
	}
	public void setHotels(Map<String, HotelRole> hotels) {
		this.hotels = hotels;
	}
	public void setSalesPoints(Map<String, SalesPointRole> salesPoints) {
		this.salesPoints = salesPoints;
	}
	
}
