/*
 * Pairs one sales point id with the role held for that sales point; both fields are declared after
 * the accessors.
 */
package com.cyrotia.model.user;

import com.cyrotia.model.user.User.Role;

public class SalesPointRole {
	public String getSalesPointId() {
		return salesPointId;
	}

	public void setSalesPointId(String salesPointId) {
		this.salesPointId = salesPointId;
	}

	public Role getRole() {
		return role;
	}

	public void setRole(Role role) {
		this.role = role;
	}

	private String salesPointId;
	private Role role;

}
