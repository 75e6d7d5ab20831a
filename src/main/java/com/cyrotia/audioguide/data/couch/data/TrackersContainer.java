/*
 * Groups trackers recorded for one journal on one device, keyed by string in a map, with an id and
 * a sync flag.
 */
package com.cyrotia.audioguide.data.couch.data;

import com.cyrotia.mtg.model.mobile.Tracker;

import java.util.Map;

public class TrackersContainer {

    private String id;
    private boolean sync;
    private String journalId;
    private String deviceId;
    private Map<String, Tracker> track;

    public String getDeviceId() {
        return deviceId;
    }

    public String getId() {
        return id;
    }

    public String getJournalId() {
        return journalId;
    }

    /**
     * Returns the stored map as is, null until setTrack is called.
     */
    public Map<String, Tracker> getTrack() {
        return track;
    }

    public boolean isSync() {
        return sync;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setJournalId(String journalId) {
        this.journalId = journalId;
    }

    public void setSync(boolean synk) {
        // The parameter is named synk but writes the sync field.
        this.sync = synk;
    }


    public void setTrack(Map<String, Tracker> track) {
        this.track = track;
    }

}
