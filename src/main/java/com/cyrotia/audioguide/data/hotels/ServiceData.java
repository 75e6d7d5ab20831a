package com.cyrotia.audioguide.data.hotels;

import java.util.Map;

/**
 * A common service offered in the services list; data holds its settings, e.g. destinationIds.
 */
public class ServiceData implements Comparable<ServiceData> {

	private String slug;
	private String title;
	private String description;
	private String imageUrl;
	private String shortcutImageUrl;
	private String galleryGradientBGColor;
	private Map<String, Object> data;
	/** The place in the list; the services list sorts by it. */
	private int order;

	public String getSlug() {
		return slug;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getShortcutImageUrl() {
		return shortcutImageUrl;
	}

	public String getGalleryGradientBGColor() {
		return galleryGradientBGColor;
	}

	public Map<String, Object> getData() {
		return data;
	}

	@Override
	public int compareTo(ServiceData other) {
		return Integer.compare(order, other.order);
	}
}
