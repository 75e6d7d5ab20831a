/*
 * Holds one user-made media record (audio, photo or video) tied to a journal, an object, a device
 * and a map location, plus flags for user deletion and sync state. Items sort by their date field
 * through compareTo, oldest first. Every field is set and read through plain getters and setters,
 * so an instance starts with null references, date 0 and both flags false.
 */
package com.cyrotia.audioguide.data.couch.data;

import com.cyrotia.mtg.model.mobile.LatLng;

public class Comment implements Comparable<Comment> {

    /**
     * Each constant carries a MIME string, and findByType accepts either that string or the
     * constant's name.
     */
    public enum CommentMimeType {
        AUDIO("audio/mp4"),
        PHOTO("image/jpg"),
        VIDEO("video/mp4"); //TODO mp4?

        private String mimeType;

        CommentMimeType(String mimeType) {
            this.mimeType = mimeType;
        }

        /**
         * Checks constants in declaration order, each first by name and then by MIME string,
         * case-sensitively; for example both "PHOTO" and "image/jpg" give PHOTO, while "photo", an
         * unknown string or null gives null.
         */
        public static CommentMimeType findByType(String name) {
            for (CommentMimeType type : CommentMimeType.values()) {
                if (type.toString().equals(name)) {
                    return type;
                }
                if (type.getValue().equals(name)) {
                    return type;
                }
            }
            return null;
        }

        public String getValue() {
            return mimeType;
        }
    }

    private String extId;
    private String deviceId;
    private String journalId;
    private LatLng location;
    private String objectId;
    private String id;
    private CommentMimeType mimeType;
    private String fileName;
    private String title;
    /**
     * Sort key for compareTo; stays 0 until setDate is called.
     */
    private long date;
    private boolean isDeletedByUser;
    private boolean sync;

    @Override
    public int compareTo(Comment another) {
        // Long.compareTo avoids the overflow a subtraction of two longs could cause; with dates
        // 100 and 250 the result is negative, so the earlier comment sorts first, and equal dates
        // give 0 even though equals is not overridden.
        return Long.valueOf(getDate()).compareTo(another.getDate());
    }

    public long getDate() {
        return date;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getExtId() {
        return extId;
    }

    public String getFileName() {
        return fileName;
    }

    public String getId() {
        return id;
    }

    public String getJournalId() {
        return journalId;
    }

    public LatLng getLocation() {
        return location;
    }

    public CommentMimeType getMimeType() {
        return mimeType;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getTitle() {
        return title;
    }

    public boolean isDeletedByUser() {
        return isDeletedByUser;
    }

    public boolean isSync() {
        return sync;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setDeletedByUser(boolean isDeletedByUser) {
        this.isDeletedByUser = isDeletedByUser;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setExtId(String extId) {
        this.extId = extId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setJournalId(String journalId) {
        this.journalId = journalId;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }

    public void setMimeType(CommentMimeType mimeType) {
        this.mimeType = mimeType;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
