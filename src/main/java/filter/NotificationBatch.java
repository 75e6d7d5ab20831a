package filter;

/**
 * A batch of notifications handed to PushHistoryDB.insertNotificationAndImageUrls.
 */
public class NotificationBatch {
}
