package filter;

import com.cyrotia.model.Notification;

/**
 * A push notification as PushHistoryDB keeps it: when it arrived, when it was read, and whether
 * its delivery statistics were sent. Null fields are not stored over existing values.
 */
public class PushHistoryItem {
    public Notification notification;
    public Long deliveredTime;
    public Long readTime;
    public Boolean statsSent;
    public Boolean deleted;

    public Notification getNotification() {
        return notification;
    }

    public void setNotification(Notification notification) {
        this.notification = notification;
    }

    /** The time the notification arrived. */
    public void setUpdated(Long deliveredTime) {
        this.deliveredTime = deliveredTime;
    }

    /** The time the notification was read. */
    public void setTimestamp(Long readTime) {
        this.readTime = readTime;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }
}
