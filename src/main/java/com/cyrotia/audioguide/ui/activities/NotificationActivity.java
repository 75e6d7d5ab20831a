/*
 * Shows pending notifications one at a time by launching HotelInfoInformationActivity for the
 * first guid in the notification set held by AppPreferences. onCreate starts only when AppData
 * reports an updated, non-null container. Each return with request code 5329 triggers the next
 * round, and the activity finishes once the set is empty.
 */
package com.cyrotia.audioguide.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoInformationActivity;

import app.prefs.AppPreferences;

public class NotificationActivity extends Activity {

    public final void showNextNotification() {
        synchronized (FirebaseService.syncLock) {
            if (!AppPreferences.instance.getNotificationsSet().isEmpty()) {
                final Bundle b = new Bundle();
                final Intent i = new Intent(AGApplication.instance, HotelInfoInformationActivity.class);

                // take the first guid to be shown
                final Object[] guidsToShow = AppPreferences.instance.getNotificationsSet().toArray();
                b.putString("json_node", (String) guidsToShow[0]);
                // button_code tells the launched screen whether more remain: 1 when the set holds
                // two or more guids, 2 when this is the last.
                b.putInt("button_code", (guidsToShow.length > 1) ? 1 : 2);

                i.putExtras(b);
                i.addCategory(Intent.CATEGORY_LAUNCHER);

                // 5329 is the request code that onActivityResult matches to continue the chain.
                startActivityForResult(i, 5329);
            } else {
                finish();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 5329) {
            showNextNotification();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AppData.getInstance().getWasContainerUpdated() || AppData.getInstance().getContainer() == null) {
            finish();
        } else {
            showNextNotification();
        }
    }

}
