/*
 * A named, language-tagged and stamped collection of ObjRq requests.
 */
package com.cyrotia.model;

import com.cyrotia.mtg.model.misc.Language;

import java.util.ArrayList;
import java.util.List;

public class ObjPack {
  private String id;
  private Language lang;
  private long stamp;
  private String name;
  private List<ObjRq> packs;
  
	public String getId() {
	  return id;
	}
    
	public Language getLang() {
		return lang;
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * Creates an empty list on first read so callers can add requests directly; setPacks(null) is
	 * undone on the next read.
	 */
	public List<ObjRq> getPacks() {
	  if (packs == null) {
	    packs = new ArrayList<ObjRq>();
	  }
	  return packs;
	}
	
	public long getStamp() {
		return stamp;
	}
	
	public void setId(String id) {
		this.id = id;
	}

	public void setLang(Language lang) {
		this.lang = lang;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setPacks(List<ObjRq> packs) {
		this.packs = packs;
	}
	
	public void setStamp(long stamp) {
		this.stamp = stamp;
	}
}
