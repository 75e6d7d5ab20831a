/*
 * Callback that receives a location fix together with a flag chosen by whoever delivers it.
 */
package app.geo;

import android.location.Location;

public interface LocationUpdateListener {
    void onLocation(Location location, boolean force);
}
