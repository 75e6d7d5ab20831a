/*
 * Carries the reply's Notification list, which getNotifications returns as held.
 */
package com.cyrotia.model;

import java.util.List;

/**
 * Reply of notifications/getnew.
 */
public class NotificationList {
	private List<Notification> notifications;

	public List<Notification> getNotifications() {
		return notifications;
	}
}
