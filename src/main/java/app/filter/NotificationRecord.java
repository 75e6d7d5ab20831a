/*
 * Pairs a notification with an id, a dismissed flag and a time; all are boxed, so each can stay
 * null until its setter is called.
 */
package app.filter;

import com.cyrotia.model.Notification;

public class NotificationRecord {
    public Long id;
    public Boolean dismissed;
    public Notification notification;
    public Long time;

    public Notification getNotification() {
        return notification;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setNotification(Notification notification) {
        this.notification = notification;
    }

    public void setDismissed(Boolean dismissed) {
        this.dismissed = dismissed;
    }
}
