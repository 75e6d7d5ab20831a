/*
 * Represents one journal entry that can carry a photo, video, audio clip or text, together with a
 * title, a gallery path, a location and links to a journal and a point of interest. The TYPE value
 * is stored next to the media fields, but nothing here keeps the two consistent, so any
 * combination may be set. toString lists every field except the title, which keeps log output
 * compact.
 */
package com.cyrotia.model;

import com.cyrotia.mtg.model.misc.Location;

public class Comment {

	/**
	 * Kinds of entry; which media field a given type uses is decided by the code that reads this
	 * class.
	 */
	public static enum TYPE {
		photo, video, audio, text
	}

	private AudioFile audio;
	/**
	 * A primitive long, so it is 0 rather than null when never set.
	 */
	private long date;
	private String galleryPath;
	private String id;
	private String journalId;
	/**
	 * May be null; no location is required to build an entry.
	 */
	private Location location;
	private ImageFile photo;
	/**
	 * Links the entry to a point of interest by id only; the object itself is not held here.
	 */
	private String poiId;
	private String text;
	private String title;
	/**
	 * Null until setType is called, since the field has no default and the constructor sets
	 * nothing.
	 */
	private TYPE type;
	private VideoFile video;

	public Comment() {
	}

	public AudioFile getAudio() {
		return audio;
	}

	public long getDate() {
		return date;
	}

	public String getGalleryPath() {
		return galleryPath;
	}

	public String getId() {
		return id;
	}

	public String getJournalId() {
		return journalId;
	}

	public Location getLocation() {
		return location;
	}

	public ImageFile getPhoto() {
		return photo;
	}

	public String getPoiId() {
		return poiId;
	}

	public String getText() {
		return text;
	}

	public String getTitle() {
		return title;
	}

	public TYPE getType() {
		return type;
	}

	public VideoFile getVideo() {
		return video;
	}

	public void setAudio(AudioFile audio) {
		this.audio = audio;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public void setGalleryPath(String galleryPath) {
		this.galleryPath = galleryPath;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setJournalId(String journalId) {
		this.journalId = journalId;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public void setPhoto(ImageFile photo) {
		this.photo = photo;
	}

	public void setPoiId(String poiId) {
		this.poiId = poiId;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(TYPE type) {
		this.type = type;
	}

	public void setVideo(VideoFile video) {
		this.video = video;
	}

	/**
	 * Fields are joined as "name: value" pairs separated by commas; null fields print as "null"
	 * and the title is omitted.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("id: ").append(id).append(", ");
		sb.append("journalId: ").append(journalId).append(", ");
		sb.append("date: ").append(date).append(", ");
		sb.append("type: ").append(type).append(", ");
		sb.append("poiId: ").append(poiId).append(", ");
		sb.append("location: ").append(location).append(", ");
		sb.append("photo: ").append(photo).append(", ");
		sb.append("video: ").append(video).append(", ");
		sb.append("audio: ").append(audio).append(", ");
		sb.append("galleryPath: ").append(galleryPath).append(", ");
		sb.append("text: ").append(text);
		return sb.toString();
	}
}
