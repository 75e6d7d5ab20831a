package com.cyrotia.audioguide.data.couch;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.mtg.model.mobile.AdvertisementStatistic;

/**
 * The latest control record of each ad (its view and click counts), kept in UserCacheDb.
 */
public class AdControlDb {

    private static final AdControlDb instance = new AdControlDb();

    public static AdControlDb getInstance() {
        return instance;
    }

    public AdvertisementStatistic getAdControl(String adId) {
        return UserCacheDb.getInstance(AGApplication.appContext).getAdControl(adId);
    }

    public void saveAdControl(AdvertisementStatistic control) {
        UserCacheDb.getInstance(AGApplication.appContext).saveAdControl(control);
    }
}
