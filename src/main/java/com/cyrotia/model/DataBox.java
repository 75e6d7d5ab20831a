/*
 * Wraps a batch of ObjBox objects with the ObjRq request that produced them and a numeric stamp.
 * The object list is created on demand, so getObjects can be filled directly.
 */
package com.cyrotia.model;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class DataBox {
	public static final Logger logger = Logger.getLogger(DataBox.class.getName());
	private ObjRq objRequest;
	private List<ObjBox> objects;
	/**
	 * Stored as given; what the number counts is decided by the code that sets it.
	 */
	private long stamp;
	
	public ObjRq getObjRequest() {
		return objRequest;
	}
	public List<ObjBox> getObjects() {
		// Never returns null; after setObjects(null) a new empty list is created.
		if(objects == null) objects = new ArrayList<ObjBox>();
		return objects;
	}
	public long getStamp() {
		return stamp;
	}
	public void setObjRequest(ObjRq objRequest) {
		this.objRequest = objRequest;
	}
	public void setObjects(List<ObjBox> objects) {
		this.objects = objects;
	}
	public void setStamp(long stamp) {
		this.stamp = stamp;
	}
}
