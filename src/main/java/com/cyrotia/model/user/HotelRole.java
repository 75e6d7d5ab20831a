/*
 * Pairs one hotel id with the role held for that hotel.
 */
package com.cyrotia.model.user;

import com.cyrotia.model.user.User.Role;

public class HotelRole {
	private String hotelId;
	private Role role;
	
	public String getHotelId() {
		return hotelId;
	}
	public Role getRole() {
		return role;
	}
	public void setHotelId(String hotel) {
		this.hotelId = hotel;
	}
	public void setRole(Role role) {
		this.role = role;
	}
	
}
