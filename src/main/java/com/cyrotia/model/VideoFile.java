/*
 * Holds a video's title, id, image and link strings, plus a map from FileTarget to TransferFile,
 * and can produce a copy to save as a new record. clone() copies the fields, clears the id, and
 * builds a fresh map whose values are clones of each TransferFile, so changing a copy's transfer
 * files leaves the source alone. The keys are shared between the two maps. getFiles() creates an
 * empty map on first read, but clone() reads the field directly.
 */
package com.cyrotia.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class VideoFile implements Serializable, HasId, Cloneable {
	private String id;
	private String title;
	private String thumbnail;
	private String snapshotURL;
	private String url;
	private Map<FileTarget, TransferFile> files;

	@Override
	public Object clone() {
		VideoFile newGroup = null;
		try {
			newGroup = (VideoFile) super.clone();
			// The copy starts with no id, so a caller must assign one before the copy is stored as
			// its own record.
			newGroup.setId(null);
			// When the source has no map, the copy keeps the null it got from super.clone().
			if (files != null) {
				Map<FileTarget, TransferFile> filesCopy = new HashMap<FileTarget, TransferFile>();
				for (Map.Entry<FileTarget, TransferFile> entry : files.entrySet()) {
					filesCopy.put(entry.getKey(), (TransferFile) entry.getValue().clone());
				}
				newGroup.setFiles(filesCopy);
			}
		} catch (CloneNotSupportedException e) {
		}
		return newGroup;
	}

	public Map<FileTarget, TransferFile> getFiles() {
		if (files == null) {
			// Created lazily, so callers can add entries without a null check, and those entries
			// stay in this object.
			files = new HashMap<FileTarget, TransferFile>();
		}
		return files;
	}

	@Override
	public String getId() {
		return id;
	}

	public String getSnapshotURL() {
		return snapshotURL;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public void setFiles(Map<FileTarget, TransferFile> files) {
		this.files = files;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setSnapshotURL(String snapshotURL) {
		this.snapshotURL = snapshotURL;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
