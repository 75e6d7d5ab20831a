/*
 * Holds the data for one attached file: its transfer file, file name, hash, id, derived images,
 * last-modified date, display name and url. Every member is a plain getter or setter, and the only
 * logic is the images list, which is created on demand.
 */
package com.cyrotia.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AttFile {
	private TransferFile file;
	private String fileName;
	private String hash;
	private String id;
	/**
	 * Starts as null and is filled in by getImages on first access unless setImages supplies a
	 * list.
	 */
	private List<ImageFile> images;
	private Date lastmodified;
	private String name;
	private String url;

	public AttFile() {
	}
	public TransferFile getFile() {
		return file;
	}
	public String getFileName() {
		return fileName;
	}
	public String getHash() {
		return hash;
	}
	public String getId() {
		return id;
	}
	public List<ImageFile> getImages() {
		// Never returns null: after setImages(null) the next call creates a fresh empty list, so
		// callers can add to the result directly.
		if(images == null) images = new ArrayList<ImageFile>();
		return images;
	}
	public Date getLastmodified() {
		return lastmodified;
	}
	public String getName() {
		return name;
	}
	public String getUrl() {
		return url;
	}
	public void setFile(TransferFile file) {
		this.file = file;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public void setHash(String hash) {
		this.hash = hash;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setImages(List<ImageFile> images) {
		this.images = images;
	}
	public void setLastmodified(Date lastmodified) {
		this.lastmodified = lastmodified;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
