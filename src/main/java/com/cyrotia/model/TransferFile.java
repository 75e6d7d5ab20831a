/*
 * Carries one file between components: owner and location fields, size and status, a metadata map
 * keyed by Meta, and optionally the raw bytes. clone produces a shallow copy without an id, and
 * toString summarizes the fields while printing only the byte count.
 */
package com.cyrotia.model;

import java.util.HashMap;
import java.util.Map;

public class TransferFile implements Cloneable {

	public enum OWNER_TYPE {HTL, DST, CMP, PARTNER}

    private String id;
	private String ownerId;
	private OWNER_TYPE ownerType;
	private String url;
	private String name;
	private String path;
	private int size;
	private FileStatus status;
	private Map<Meta, Object> meta;
	private byte[] data;
	
	public static String MIME_JPEG = "image/jpeg";
	public static String MIME_PNG = "image/png";
	public static String MIME_SVG = "image/svg+xml";
	
	/**
	 * Object.clone copies fields shallowly, so the copy shares the meta map and data array with
	 * the original. The id is cleared so the copy carries none. The catch is not reached because
	 * the class implements Cloneable.
	 */
	@Override
	public Object clone(){
	    TransferFile res = null;
		try {
			res = (TransferFile)super.clone();
			res.setId(null);
		} catch (CloneNotSupportedException ignored) {
		}
		return res;
	    
	}
	
	public byte[] getData() {
		return data;
	}

	public String getId() {
		return id;
	}

	/**
	 * Creates an empty HashMap on first access, so it never returns null.
	 */
	public Map<Meta, Object> getMeta() {
		if(meta == null)
			meta = new HashMap<>();
		return meta;
	}
	
	public String getName() {
		return name;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public OWNER_TYPE getOwnerType() {
		return ownerType;
	}
	
	public String getPath() {
		return path;
	}
	
	public int getSize() {
		return size;
	}
	
	public FileStatus getStatus() {
		return status;
	}
	
	public String getUrl() {
		return url;
	}
	
	public void setData(byte[] data) {
		this.data = data;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public void setMeta(Map<Meta, Object> meta) {
		this.meta = meta;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
	}
	
	public void setOwnerType(OWNER_TYPE ownerType) {
        this.ownerType = ownerType;
	}
    
    public void setPath(String path) {
        this.path = path;
    }
    
    public void setSize(int size) {
		this.size = size;
	}
    
    public void setStatus(FileStatus status) {
		this.status = status;
	}
	
	public void setUrl(String url) {
        this.url = url;
	}
    
    /**
     * Prints data as its length, or null when absent, rather than its bytes; meta, status and
     * owner fields are omitted.
     */
    @Override
	public String toString() {
		return "id: " + id + ", name: " + name + ", url: " + url  + ", path: " + path + ", size: " + size + ", data: " + (data != null ? data.length : "null");
	}
}
