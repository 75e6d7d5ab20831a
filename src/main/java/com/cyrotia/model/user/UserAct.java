package com.cyrotia.model.user;

/**
 * A user's recorded act (e.g. WIFI: agreed to a network's terms), synced as an object.
 */
public class UserAct {
	public enum UATYPE {WIFI}

	private String id;
	private UATYPE uatype;
	private String name;
	private String value;

	public String getId() {
		return id;
	}
	public UATYPE getUatype() {
		return uatype;
	}
	public String getName() {
		return name;
	}
	public String getValue() {
		return value;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setUatype(UATYPE uatype) {
		this.uatype = uatype;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
