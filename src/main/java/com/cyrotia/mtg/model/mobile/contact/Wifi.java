/*
 * Describes one wifi entry: id, name, wkey, provider id, two enum settings and a list of internet
 * connections; every field except id has a setter.
 */
package com.cyrotia.mtg.model.mobile.contact;

import java.util.List;

import app.wifi.InetConnection;

public class Wifi {
	public enum CONFTYPE {NONE, SELECT}
	public enum CONNWIFI {FREE, PASSWD}
	public enum CONNINET {TICKET, SMS}

	/**
	 * id has a getter but no setter.
	 */
	private String id;
	private String name;
	private String wkey;
	private String providerId;
	private CONFTYPE conftype;
	/**
	 * Typed CONNWIFI, so it takes FREE or PASSWD; it stays null until setConfwifi runs.
	 */
	private CONNWIFI confwifi;
	/**
	 * Null until setInetConns runs; the setter stores the caller's list as given, without copying
	 * it.
	 */
	private List<InetConnection> inetConns;

	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getWkey() {
		return wkey;
	}
	public String getProviderId() {
		return providerId;
	}
	public CONFTYPE getConftype() {
		return conftype;
	}
	public CONNWIFI getConfwifi() {
		return confwifi;
	}
	public List<InetConnection> getInetConns() {
		return inetConns;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setWkey(String wkey) {
		this.wkey = wkey;
	}
	public void setProviderId(String providerId) {
		this.providerId = providerId;
	}
	public void setConftype(CONFTYPE conftype) {
		this.conftype = conftype;
	}
	public void setConfwifi(CONNWIFI confwifi) {
		this.confwifi = confwifi;
	}
	public void setInetConns(List<InetConnection> inetConns) {
		this.inetConns = inetConns;
	}
}
