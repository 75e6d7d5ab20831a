/*
 * Plain mutable holder of seven fields: string ids, an int campaignId and a java.sql.Timestamp dt.
 * They are set and read only through getters and setters, with no checks, so every field starts as
 * null or 0.
 */
package com.cyrotia.mtg.model.misc;

import java.sql.Timestamp;

public class UserCoupon {
    private String adsActionId;
    /**
     * Primitive int, so an unset campaignId reads as 0, not null like the String fields.
     */
    private int campaignId;
    private String destinationId;
    private String deviceCode;
    /**
     * The setter stores the given Timestamp reference as is, so later changes to that mutable
     * object show through getDt.
     */
    private Timestamp dt;
    private String id;
    private String userId;

    public String getAdsActionId() {
        return adsActionId;
    }

    public int getCampaignId() {
        return campaignId;
    }

    public String getDestinationId() {
        return destinationId;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public Timestamp getDt() {
        return dt;
    }

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public void setAdsActionId(String adsActionId) {
        this.adsActionId = adsActionId;
    }

    public void setCampaignId(int campaignId) {
        this.campaignId = campaignId;
    }

    public void setDestinationId(String destinationId) {
        this.destinationId = destinationId;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public void setDt(Timestamp dt) {
        this.dt = dt;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
