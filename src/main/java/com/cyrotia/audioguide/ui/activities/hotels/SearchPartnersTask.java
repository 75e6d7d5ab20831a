/*
 * Runs the partner search of the activity given at construction, passing null, each time it runs.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

/**
 * Runnable that runs the partner search
 */
public class SearchPartnersTask implements Runnable {

    public final HotelInfoPartnersHistoryActivity activity;

    public SearchPartnersTask(HotelInfoPartnersHistoryActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.searchPartners(null);
    }
}
