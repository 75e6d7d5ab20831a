/*
 * Carries one help page as four strings, with getters and setters that store and return them
 * unchanged.
 */
package com.cyrotia.audioguide.data.hotels;

/**
 * One help page: title, text and its images.
 */
public class HelpData {

	private String title;
	private String description;
	/**
	 * Both image fields hold URL strings; nothing in this class loads or checks them.
	 */
	private String imageUrl;
	private String shortcutImageUrl;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getShortcutImageUrl() {
		return shortcutImageUrl;
	}

	public void setShortcutImageUrl(String shortcutImageUrl) {
		this.shortcutImageUrl = shortcutImageUrl;
	}
}
