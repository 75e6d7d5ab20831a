/*
 * One request: a CMD, a language, a stamp and the ObjGr groups it applies to. ObjBox also carries
 * a CMD of this enum.
 */
package com.cyrotia.model;

import com.cyrotia.mtg.model.misc.Language;

import java.util.ArrayList;
import java.util.List;

public class ObjRq {
    public static enum CMD {pull, clone, push, del}
    
    private List<ObjGr> groups;
    private CMD cmd;
    private Language lang;
    private long stamp;
   
	public CMD getCmd() {
		return cmd;
	}
	
    /**
     * Creates an empty list on first read so callers can add groups without a null check.
     */
    public List<ObjGr> getGroups() {
		if (groups == null) {
			groups = new ArrayList<ObjGr>();
		}
		return groups;
	}
    
    public Language getLang() {
		return lang;
	}
    
    public long getStamp() {
		return stamp;
	}
    
    public void setCmd(CMD cmd) {
		this.cmd = cmd;
	}
	
	public void setGroups(List<ObjGr> groups) {
		this.groups = groups;
	}
	
	public void setLang(Language lang) {
		this.lang = lang;
	}

	public void setStamp(long stamp) {
		this.stamp = stamp;
	}

}
