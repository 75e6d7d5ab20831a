/*
 * Runnable that hands work to the activity's UI thread. That work resets each marker's icon to the
 * marker's own drawable, draws the transport legs and invalidates the map so it repaints.
 */
package app.ui.handlers;

import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class MarkersUpdateTask implements Runnable
{

    public final FastMapActivity activity;
    public final List markers;

    @Override
    public void run()
    {
        // runOnUiThread runs the block immediately when already on the UI thread and otherwise
        // queues it, so the map view is only changed on that thread.
        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                // markers is a raw List, so each element is cast to Marker when it is read, and
                // any other element type throws ClassCastException.
                for (ListIterator<Marker> iterator = (ListIterator<Marker>) markers.listIterator(); iterator.hasNext(); )
                {
                    final Marker marker = iterator.next();
                    activity.mapView.setMarkerIcon(marker, marker.getDrawable());
                }
                activity.drawTransportLegs();
                activity.mapView.invalidate();
            }
        });

    }

    public MarkersUpdateTask( FastMapActivity activity, List markers )
    {
        this.activity = activity;
        this.markers = markers;
    }
}
