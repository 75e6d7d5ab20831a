/*
 * Handles a tap on an itinerary row's map icon. When the owning adapter has a listener, it makes
 * the holder's itinerary current in AppData with no current leg and redraws transport legs on the
 * FastMapActivity behind the handler's settings view. It then zooms the map to all transport path
 * points and hides the settings view. The holder's itinerary is read at click time, so the
 * listener follows whatever the recycled holder was last bound to.
 */
package app.guide.ui;

import android.view.View;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.transport.Itinerary;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.audioguide.ui.components.TransportSettingsView;
import com.cyrotia.mtg.model.mobile.LatLng;

import app.transport.MapLayerData;
import app.ui.handlers.ProgressForwarder;

import java.util.ArrayList;

public class ItineraryClickListener implements View.OnClickListener {
    public final ItineraryAdapter.ItineraryViewHolder holder;

    public ItineraryClickListener(ItineraryAdapter.ItineraryViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        if (this.holder.adapter.listener!=null) {
            Itinerary itinerary = this.holder.itinerary;

            TransportSettingsView.ItinerarySelectionHandler handler = (TransportSettingsView.ItinerarySelectionHandler) this.holder.adapter.listener;
            AppData.getInstance().setCurrentLeg(null);
            AppData.getInstance().setCurrentItinerary(itinerary);

            FastMapActivity fma = (FastMapActivity) handler.settingsView.context;
            fma.drawTransportLegs();
            ArrayList<LatLng> points = new ArrayList<>();
            for (MapLayerData mld : AppData.getInstance().getTransportPaths()) {
                points.addAll(mld.points);
            }
            fma.mapView.zoomToPoints(points, new ProgressForwarder(fma));
            handler.settingsView.hide();
        }
    }
}
