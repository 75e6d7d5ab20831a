/*
 * Holds a user's overall role plus city and country roles keyed by id. The map getters create an
 * empty HashMap on first read, so callers can put entries without null checks. Setting a map to
 * null makes the next getter create a fresh one.
 */
package com.cyrotia.model.user;

import com.cyrotia.model.user.User.Role;

import java.util.HashMap;
import java.util.Map;

public class AccessRights {
	private Role role;
	private Map<String, CityRole> cities;
	private Map<String, CountryRole> countries;
	public Map<String, CityRole> getCities() {
		if( this.cities == null )
			this.cities = new HashMap<>();
		return cities;
	}
	public Map<String, CountryRole> getCountries() {
		if( this.countries == null )
			this.countries = new HashMap<>();
		return countries;
	}
	public Role getRole() {
		return role;
	}
	public void setCities(Map<String, CityRole> cities) {
		this.cities = cities;
	}
	public void setCountries(Map<String, CountryRole> countries) {
		this.countries = countries;
	}
	public void setRole(Role role) {
		this.role = role;
	}
	
}
