package com.cyrotia.audioguide.data.hotels;

import com.cyrotia.model.Notification;

import java.util.List;

/**
 * A stored notification as a row of the history list; view type 2 is a group header.
 */
public class NotificationHistoryData extends Notification {

	private int guiViewType;
	private boolean expanded;

	public int getGuiViewType() {
		return guiViewType;
	}

	public void setGuiViewType(int guiViewType) {
		this.guiViewType = guiViewType;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public void setImageUrls(List<String> imageUrls) {
		setImages(imageUrls);
	}
}
