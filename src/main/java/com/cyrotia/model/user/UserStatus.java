/*
 * Lifecycle states for a User's status, declared as Created, Suspended, Active, Deleted.
 */
package com.cyrotia.model.user;

public enum UserStatus
{
	Created,
	Suspended,
	Active,
	Deleted
}
