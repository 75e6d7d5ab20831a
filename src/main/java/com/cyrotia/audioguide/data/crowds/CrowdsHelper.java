/*
 * Keeps a process-wide singleton that passes the map clusters held in AppData to a single
 * registered listener when updateCrowds is called. It also stores an on/off flag that updateCrowds
 * does not read. Nothing here loads crowd data; it only forwards whatever AppData holds at call
 * time.
 */
package com.cyrotia.audioguide.data.crowds;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.mtg.model.mobile.MapCluster;

import java.util.List;

public class CrowdsHelper {
    private boolean isCrowdsAcive = false;
    private ResultListener listener;
    /**
     * Created eagerly when the class loads, so getInstance always returns this one object.
     */
    private static final CrowdsHelper instance = new CrowdsHelper();

    public static CrowdsHelper getInstance() {
        return instance;
    }

    private CrowdsHelper() {
    }

    /**
     * Checks only that crowd info exists, not that it has clusters.
     */
    public static boolean isCrowdInfoAvaliable() {
        return AppData.getInstance().getCrowdInfo() != null;
    }

    public ResultListener getListener() {
        return listener;
    }

    public boolean isCrowdsAcive() {
        return isCrowdsAcive;
    }

    public void setCrowdsAcive(boolean isCrowdsAcive) {
        this.isCrowdsAcive = isCrowdsAcive;
    }

    public void setListener(ResultListener listener) {
        // Only one listener is kept; a new one replaces the old, and null turns notifications off.
        this.listener = listener;
    }

    public void updateCrowds() {
        // Every link is checked before the call, so a missing listener, crowd info or cluster list
        // simply skips the notification.
        if (listener != null && //если в data актуальная инфа - кидаем всем
                AppData.getInstance().getCrowdInfo() != null &&
                AppData.getInstance().getCrowdInfo().getMapClusters() != null) {

            listener.onCrowdsUpdated(AppData.getInstance().getCrowdInfo().getMapClusters());
        }
    }

    /**
     * Callback receiving the current cluster list from updateCrowds.
     */
    public interface ResultListener {
        public void onCrowdsUpdated(List<MapCluster> clusters);
    }
}
