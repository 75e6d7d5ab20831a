/*
 * Permission callback for the services screen. Either way it runs the visitor location check for
 * the given region location, but only a grant first starts location updates.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import com.cyrotia.audioguide.data.permission.PermissionRequestListener;
import com.cyrotia.mtg.model.misc.RegionLocation;
import location.LocationManager2;

public class ServicesPermissionListener extends PermissionRequestListener {

    public final HotelInfoServicesActivity activity;
    public final RegionLocation location;

    public ServicesPermissionListener(HotelInfoServicesActivity activity, RegionLocation location) {
        super();
        this.activity = activity;
        this.location = location;
    }

    @Override
    public void onPermissionsGranted() {
        // Starting updates before checkVisitorLocation is the only difference from the denied
        // path.
        LocationManager2.instance.startUpdates(60000L);
        activity.checkVisitorLocation(location);
    }

    @Override
    public void onPermissionsDenied() {
        activity.checkVisitorLocation(location);
    }

}
