package history;

import com.cyrotia.model.Notification;

import java.util.List;

/**
 * The reply of notifications/getall: the user's push notifications.
 */
public class PushHistory {
    public List<Notification> notifications;
}
