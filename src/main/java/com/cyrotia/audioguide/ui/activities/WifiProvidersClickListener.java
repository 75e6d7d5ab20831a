/*
 * Click handler that hides the clicked view, stores the providers list through ObjectDbHelper,
 * refreshes the activity's Wi-Fi agreements and then switches to the PROVIDERS tab.
 */
package com.cyrotia.audioguide.ui.activities;

import android.view.View;

import app.database.ObjectDbHelper;

import java.util.List;

public class WifiProvidersClickListener implements View.OnClickListener {
        public final WifiActivity activity;
        /**
         * The reference given to the constructor is kept, so the list's contents at click time are
         * what gets stored.
         */
        public final List providers;

        @Override
        public void onClick(View view) {
            view.setVisibility(View.INVISIBLE);
            ObjectDbHelper.instance.putObjectList(providers);
            WifiActivity.refreshWifiAgreements(activity);
            activity.switchTab(WifiActivity.WifiTab.PROVIDERS);
        }

        public WifiProvidersClickListener(WifiActivity wifiActivity, List list) {
            this.activity = wifiActivity;
            this.providers = list;
        }

}
