/*
 * Lists transport itineraries as rows showing total duration, a start-end time range and a strip
 * of mode icons and route labels with arrows between legs. Tapping a row makes its itinerary
 * current in AppData with no current leg. It then redraws transport legs, zooms the map to all
 * transport path points and shows the route in the settings view. Tapping the map icon does the
 * same through ItineraryClickListener, except that it hides the settings view instead. Both paths
 * cast the listener to TransportSettingsView.ItinerarySelectionHandler, and its settings view
 * context to FastMapActivity.
 */
package app.guide.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.transport.Itinerary;
import com.cyrotia.audioguide.data.transport.Leg;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.audioguide.ui.components.TransportSettingsView;
import com.cyrotia.mtg.model.mobile.LatLng;

import listeners.ItinerarySelectListener;
import app.media.GeneralUtils;
import app.transport.MapLayerData;
import app.transport.TransportUtils;
import app.ui.handlers.ProgressForwarder;


import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ItineraryAdapter extends RecyclerView.Adapter {
    public Context context;
    public List<Itinerary> itineraries;
    /**
     * When this is null, row and map icon clicks do nothing; otherwise it is cast to
     * ItinerarySelectionHandler, so any other type throws ClassCastException.
     */
    public ItinerarySelectListener listener = null;

    public ItineraryAdapter(Context context, List<Itinerary> itineraries, ItinerarySelectListener listener) {
        this.context = context;
        this.itineraries = itineraries;
        this.listener = listener;
    }

    public int getItemCount() {
        return itineraries.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.transport_route_item, parent, false);
        return new ItineraryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final Context context = this.context;
        ItineraryViewHolder itineraryHolder = (ItineraryViewHolder)holder;
        // The itinerary is stored on the holder so that both click handlers act on whatever the
        // row is currently bound to.
        itineraryHolder.itinerary = itineraries.get(position);

        // A new listener is made on each bind; it reads the holder's itinerary only when clicked.
        itineraryHolder.mapIcon.setOnClickListener(new ItineraryClickListener(itineraryHolder));
        // getDuration is treated as seconds and converted to milliseconds before formatting, so
        // 1800 becomes 1,800,000 ms.
        itineraryHolder.durationView.setText(GeneralUtils.formatDuration(TimeUnit.SECONDS.toMillis(itineraryHolder.itinerary.getDuration())));

        // Start and end are epoch milliseconds, shown in the device's default time zone in the
        // locale's short time style and joined as "start - end", for example "9:05 AM - 9:40 AM"
        // in a US English locale.
        ZonedDateTime startTime = Instant.ofEpochMilli(itineraryHolder.itinerary.getStartTime())
                .atZone(ZoneId.systemDefault());

        ZonedDateTime endTime = Instant.ofEpochMilli(itineraryHolder.itinerary.getEndTime())
                .atZone(ZoneId.systemDefault());

        DateTimeFormatter formatter = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT);

        itineraryHolder.timeView.setText(startTime.format(formatter) + " - " + endTime.format(formatter));

        // Cleared first because a recycled holder still holds the icons of the itinerary it showed
        // before; without this, icons would pile up.
        itineraryHolder.iconsLayout.removeAllViews();
        // For each leg, a mode icon is added, followed by its route label when createRouteLabel
        // returns one.
        for (int i=0;i<itineraryHolder.itinerary.getLegs().size();i++) {
            Leg leg = itineraryHolder.itinerary.getLegs().get(i);

            itineraryHolder.iconsLayout.addView(TransportUtils.createModeIcon(context, leg.getMode()));

            View routeLabel = TransportUtils.createRouteLabel(context, leg);
            if (routeLabel!=null) {
                itineraryHolder.iconsLayout.addView(routeLabel);
            }

            // Arrow between consecutive legs
            if (i<itineraryHolder.itinerary.getLegs().size()-1) {
                // n legs get n-1 arrows, so three legs read icon, arrow, icon, arrow, icon. The
                // arrow size comes from a dimension resource truncated to whole pixels.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        (int)context.getResources().getDimension(R.dimen.transport_arrow_icon_size),
                        (int)context.getResources().getDimension(R.dimen.transport_arrow_icon_size));

                ImageView iv = new ImageView(AGApplication.appContext);
                iv.setImageResource(R.drawable.ic_keyboard_arrow_right_black_48dp);
                iv.setLayoutParams(layoutParams);
                itineraryHolder.iconsLayout.addView(iv);
            }
        }
    }

    public class ItineraryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        // The owning adapter, used by click listeners outside this class
        public final ItineraryAdapter adapter = ItineraryAdapter.this;
        public Itinerary itinerary;
        public LinearLayout iconsLayout;
        public TextView durationView;
        public TextView timeView;
        public ImageView mapIcon;

        public ItineraryViewHolder(View view) {
            super(view);
            iconsLayout = (LinearLayout) view.findViewById(R.id.iconsLayout);
            durationView = (TextView) view.findViewById(R.id.duration);
            timeView = (TextView) view.findViewById(R.id.time);
            mapIcon = (ImageView) view.findViewById(R.id.mapIcon);

            // The whole row view sends its clicks to this holder's onClick.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener!=null) {
                TransportSettingsView.ItinerarySelectionHandler handler = (TransportSettingsView.ItinerarySelectionHandler) listener;
                // The current leg is cleared and the itinerary set in AppData before
                // drawTransportLegs runs. The zoom gathers points from getTransportPaths only
                // after that call.
                AppData.getInstance().setCurrentLeg(null);
                AppData.getInstance().setCurrentItinerary(itinerary);

                ((FastMapActivity) handler.settingsView.context).drawTransportLegs();
                ArrayList<LatLng> points = new ArrayList<>();
                // Points from every transport path are merged into one list so the map zooms to
                // fit all of them together.
                for (MapLayerData mld : AppData.getInstance().getTransportPaths()) {
                    points.addAll(mld.points);
                }
                FastMapActivity fma = (FastMapActivity) handler.settingsView.context;
                fma.mapView.zoomToPoints(points, new ProgressForwarder(fma));
                handler.settingsView.showRoute(itinerary);
            }
        }
    }
}
