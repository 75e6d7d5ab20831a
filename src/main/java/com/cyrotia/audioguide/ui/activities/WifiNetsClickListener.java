/*
 * Click handler that hides the clicked view and switches its WifiActivity to the WIFINETS tab.
 */
package com.cyrotia.audioguide.ui.activities;

import android.view.View;

public class WifiNetsClickListener implements View.OnClickListener {
        public final WifiActivity activity;

        @Override
        public void onClick(View view) {
            view.setVisibility(View.INVISIBLE);
            int stateCode = WifiActivity.dummyId;
            activity.switchTab(WifiActivity.WifiTab.WIFINETS);
        }

        public WifiNetsClickListener(WifiActivity wifiActivity) {
            this.activity = wifiActivity;
        }

}
