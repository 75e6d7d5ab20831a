/*
 * Describes one journal linking a device, a destination, an object and a user, with a creation
 * date and flags for user deletion and sync. It carries both an extId and an id, the same pair
 * Comment holds, and has no behaviour beyond getters and setters.
 */
package com.cyrotia.audioguide.data.couch.data;

public class Journal {

    private String extId;
    private String id;
    private String deviceId;
    private String destinationId;
    private String objectId;
    private String userId;
    /**
     * Primitive, so an unset date reads as 0.
     */
    private long date;
    /**
     * Only stored here; nothing in this class filters on it.
     */
    private boolean deletedByUser;
    /**
     * Starts false for a new instance and changes only through setSync.
     */
    private boolean sync;

    public long getDate() {
        return date;
    }

    public String getDestinationId() {
        return destinationId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getExtId() {
        return extId;
    }

    public String getId() {
        return id;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isDeletedByUser() {
        return deletedByUser;
    }

    public boolean isSync() {
        return sync;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setDeletedByUser(boolean deletedByUser) {
        this.deletedByUser = deletedByUser;
    }

    public void setDestinationId(String destinationId) {
        this.destinationId = destinationId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setExtId(String extId) {
        this.extId = extId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
