/*
 * Dialog click listener with two modes chosen by kind. Kind 0 asks a FastMapActivity for
 * LOCATION_PERMISSIONS and hands the map Bundle to a FastMapPermissionListener for the permission
 * outcome. Any other kind passes a RegionLocation to
 * HotelInfoServicesActivity.checkVisitorLocation.
 */
package app.ui.handlers;

import android.content.DialogInterface;
import android.os.Bundle;

import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoServicesActivity;
import com.cyrotia.mtg.model.misc.RegionLocation;

import java.util.Objects;

public final class MapServicesClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    /**
     * source and payload are cast in onClick to the types that kind selects, so a mismatch throws
     * ClassCastException on click.
     */
    public final Object source;
    public final Object payload;

    public MapServicesClickListener(AGActionBarActivity activity, Object payload, int kind) {
        this.kind = kind;
        this.source = activity;
        this.payload = payload;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        switch (kind) {
            case 0:
                FastMapActivity self = (FastMapActivity) source;
                Bundle mapPolygonBundle = (Bundle) payload;
                Objects.requireNonNull(self);
                self.requestPermissions(AGActionBarActivity.LOCATION_PERMISSIONS, new FastMapPermissionListener(self, mapPolygonBundle));
                break;
            default:
                HotelInfoServicesActivity self2 = (HotelInfoServicesActivity) source;
                RegionLocation location = (RegionLocation) payload;
                HotelInfoServicesActivity.LocationState state = HotelInfoServicesActivity.locationState;
                self2.checkVisitorLocation(location);
        }

    }
}
