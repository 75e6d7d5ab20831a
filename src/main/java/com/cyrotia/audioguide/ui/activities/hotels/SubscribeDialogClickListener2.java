/*
 * Handles a click in the subscribe dialog: records push as enabled for the current hotel, starts
 * SubscribeWorker, updates the subscribe area, then opens notification settings.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.DialogInterface;
import android.view.View;

import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.audioguide.workers.SubscribeWorker;

import app.prefs.AppPreferences;

public class SubscribeDialogClickListener2 implements DialogInterface.OnClickListener
{
    public final HotelInfoServicesActivity activity;

    public SubscribeDialogClickListener2(HotelInfoServicesActivity activity)
    {
        this.activity = activity;
    }

    /**
     * which is not checked, so any dialog button using this listener runs the same steps.
     */
    @Override
    public void onClick( DialogInterface dialog, int which )
    {
        // The hotel id is added to the enabled owners and removed from the disabled ones.
        AppPreferences.instance.addEnPushOwner(AppPreferences.instance.getHotelId());
        AppPreferences.instance.removeDisPushOwner(AppPreferences.instance.getHotelId());
        FirebaseService.enqueueWorker(SubscribeWorker.class);
        View subscribeLay = activity.findViewById(R.id.subscribe_layout);
        // If the current layout has no subscribe area, only preferences and the worker are touched
        // before settings open.
        if (subscribeLay != null)
        {
            // News nodes keep the area and refresh its buttons; other nodes hide it.
            if (activity.isNewsNode(activity.node))
            {
                activity.updateSubscribeButtons();
            } else
            {
                subscribeLay.setVisibility(View.GONE);
            }
        }
        activity.openNotificationSettings(activity);
    }
}
