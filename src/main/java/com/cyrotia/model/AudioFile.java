/*
 * Describes an audio track: a url, pause start positions, a title, a rounded track length and
 * transfer files keyed by FileTarget. The convenience constructors turn any Number list into Long
 * values and round the length to a long. clone produces a copy with no id and its own map of
 * cloned transfer files, so the copy can be stored as a new record.
 */
package com.cyrotia.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AudioFile implements Serializable, HasId, Cloneable {
	private Map<FileTarget, TransferFile> files;
	private String id;
	private List<Long> pauseStarts;
	private String title;
	private Long trackLength;
	private String url;

	public AudioFile() {
	}

	public AudioFile(String url, List<Number> pauseStarts) {
		super();
		this.url = url;
		// The list must not be null: listToLong iterates it, so a null argument throws a
		// NullPointerException.
		this.pauseStarts = listToLong(pauseStarts);
	}

	public AudioFile(String url, List<Number> pauseStarts, double trackLength) {
		super();
		this.url = url;
		this.pauseStarts = listToLong(pauseStarts);
		// Rounds to the nearest whole value, e.g. 12.5 becomes 13 and 12.4 becomes 12.
		this.trackLength = doubleToLong(trackLength);
	}

	private Long doubleToLong(double value) {
		return Math.round(value);
	}

	private List<Long> listToLong(List<Number> pauseStarts) {
		// Each Number is narrowed with longValue, which truncates fractions, e.g. 3.9 becomes 3,
		// unlike the rounding used for the track length.
		List<Long> list = new LinkedList<>();
		for (Number number : pauseStarts) {
			list.add(number.longValue());
		}
		return list;
	}

	/**
	 * super.clone copies fields shallowly, so pauseStarts, title and url are shared with the
	 * source. The id is cleared and each TransferFile in the map is cloned into a new HashMap so
	 * the copy's files can change independently. Because the class is Cloneable the catch is not
	 * expected to run, but if it did the method would return null.
	 */
	@Override
	public Object clone() {
		AudioFile e = null;
		try {
			e = (AudioFile) super.clone();
			e.setId(null);
			if(files != null){
				Map<FileTarget, TransferFile> map = new HashMap<FileTarget, TransferFile>();
				for (Map.Entry<FileTarget, TransferFile> entry : files.entrySet()) {
					map.put(entry.getKey(), (TransferFile) entry.getValue().clone());
				}
				e.setFiles(map);
			}
		} catch (CloneNotSupportedException ex) {}
		return e;
	}

	public Map<FileTarget, TransferFile> getFiles() {
		// Created on first access, so getFiles never returns null.
		if(files == null) files = new HashMap<FileTarget, TransferFile>();
		return files;
	}

	@Override
	public String getId() {
		return id;
	}

	public List<Long> getPauseStarts() {
		return pauseStarts;
	}

	public String getTitle() {
		return title;
	}

	public Long getTrackLength() {
		return trackLength;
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

	public void setPauseStarts(List<Long> pauseStarts) {
		this.pauseStarts = pauseStarts;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTrackLength(Long trackLength) {
		this.trackLength = trackLength;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Only id, title and the files map are printed; url, pause starts and track length are
		// left out.
		sb.append("id: ").append(id).append(", ");
		sb.append("title: ").append(title).append(", ");
		sb.append("files: ").append(files);
		return sb.toString();
	}
}
