/*
 * Plain mutable holder for a device registration payload: the current and previous device token,
 * OS name, language, owner id and a boolean flag. Each is set and read through paired accessors
 * with no validation. The ANDROID constant is a ready value for the OS field, but nothing in this
 * class assigns it.
 */
package com.cyrotia.audioguide.firebase;

public class FirebaseRequest {

    public static final String ANDROID = "Android";

    private String deviceToken;
    private String previousDeviceToken;
    private String deviceOS;
    private String language;
    private String ownerId;
    /**
     * The accessors are named isMpg() and setMpg(), so tools that derive property names from
     * JavaBeans accessors see this property as "mpg".
     */
    private boolean isMpg;

    public String getDeviceOS() {
        return deviceOS;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getLanguage() {
        return language;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getPreviousDeviceToken() {
        return previousDeviceToken;
    }

    public boolean isMpg() {
        return isMpg;
    }

    public void setDeviceOS(String deviceOS) {
        this.deviceOS = deviceOS;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setMpg(boolean mpg) {
        isMpg = mpg;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setPreviousDeviceToken(String previousDeviceToken) {
        this.previousDeviceToken = previousDeviceToken;
    }
}
