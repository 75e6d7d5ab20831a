/*
 * Plain holder of a visitor's name, surname, phone and checked flag, with getters for every field
 * and setters for all but id.
 */
package com.cyrotia.model;

import java.util.UUID;

/**
 * A person registered with a visit (footprint). Every instance starts with a random UUID id.
 */
public class Visitor {
	public String id;
	public String name;
	public String surname;
	public String phone;
	public boolean checked;

	public Visitor() {
		// The id is the UUID's 36-character hyphenated string form.
		id = UUID.randomUUID().toString();
	}
	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getSurname() {
		return surname;
	}
	public String getPhone() {
		return phone;
	}
	public boolean isChecked() {
		return checked;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setSurname(String surname) {
		this.surname = surname;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
