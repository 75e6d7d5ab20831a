package com.cyrotia.model;

import com.cyrotia.model.data.Rlist;

import java.util.ArrayList;
import java.util.List;

/**
 * A group entry with a GROUP kind, id, stamp, Rlist and commands; GROUP names are also parsed from
 * NodeTree ids by ObjBox.getDestinationId through valueOf, so renaming a constant changes which
 * ids resolve.
 */
public class ObjGr {
	public static enum GROUP {CMN, USR, HTL, DST, PRV, MAP}
	
    private GROUP      group;
    private String     id;
    private long       stamp;
    private Rlist       rlist;
    private List<ObjCmd> cmds;
    
    /**
     * Creates an empty list on first read so callers can add commands directly; setCmds replaces
     * it.
     */
    public List<ObjCmd> getCmds() {
		if (cmds == null) {
			cmds = new ArrayList<ObjCmd>();
		}
		return cmds;
	}

	public GROUP getGroup() {
		return group;
	}

	public String getId() {
		return id;
	}

	public Rlist getRlist() {
		return rlist;
	}

	public long getStamp() {
		return stamp;
	}

	public void setCmds(List<ObjCmd> cmds) {
		this.cmds = cmds;
	}
	
	public void setGroup(GROUP group) {
		this.group = group;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setRlist(Rlist rlist) {
		this.rlist = rlist;
	}

	public void setStamp(long stamp) {
		this.stamp = stamp;
	}
    
}
