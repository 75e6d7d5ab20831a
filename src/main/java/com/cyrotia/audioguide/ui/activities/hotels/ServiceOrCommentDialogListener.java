/*
 * One listener class serves two dialogs, chosen by type. Type 0 asks the services activity for
 * location permissions, with a ServicesPermissionListener for the region payload; any other type
 * shares the payload as a video file from the slide show comment activity.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.DialogInterface;

import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.mtg.model.misc.RegionLocation;

/**
 * Listener for click on a button of the services or the comment dialog
 */
public final class ServiceOrCommentDialogListener implements DialogInterface.OnClickListener {

    public final int type;
    public final Object target;
    public final Object payload;

    /**
     * The activity and payload are stored as Object and cast back in onClick, so the type must
     * match them: type 0 needs HotelInfoServicesActivity and RegionLocation, any other type
     * SlideShowCommentActivity and String, or a ClassCastException follows.
     */
    public ServiceOrCommentDialogListener(final AGActionBarActivity activity, final Object payload,
                                          final int type) {
        this.type = type;
        this.target = activity;
        this.payload = payload;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (type) {
            case 0: {
                HotelInfoServicesActivity activity = (HotelInfoServicesActivity) target;
                activity.requestPermissions(AGActionBarActivity.LOCATION_PERMISSIONS,
                        new ServicesPermissionListener(activity, (RegionLocation) payload));
                return;
            }
            default: {
                SlideShowCommentActivity activity = (SlideShowCommentActivity) target;
                activity.shareVideoFile((String) payload);
                return;
            }
        }
    }
}
