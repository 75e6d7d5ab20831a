/*
 * Lists the legs of one transport itinerary and picks a row layout by position, so the first,
 * last, middle and only rows can be drawn differently. Each row shows a mode color bar, the
 * duration, a time range and a mode icon with optional route and headsign labels. Non-walking legs
 * also show the from stop, the stop count and the to stop. Tapping a row makes its leg current in
 * AppData, redraws legs, zooms the map to the leg's endpoints, sets the transport menu to 2 and
 * hides the settings view. This requires the listener to be a
 * TransportSettingsView.LegSelectionHandler whose context is a FastMapActivity.
 */
package app.guide.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.transport.Leg;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.audioguide.ui.components.TransportSettingsView;
import com.cyrotia.mtg.model.mobile.LatLng;

import listeners.LegClickListener;
import app.media.GeneralUtils;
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

public class TransportLegAdapter extends RecyclerView.Adapter {
    public Context context;
    public List<Leg> legs;
    /**
     * When this is null, row clicks do nothing.
     */
    public LegClickListener listener = null;

    public TransportLegAdapter(Context context, List<Leg> legs, LegClickListener listener) {
        this.context = context;
        this.legs = legs;
        this.listener = listener;
    }

    public int getItemCount() {
        return legs.size();
    }

    /**
     * Type 3 is for a list of one leg, 1 for the first row, 2 for the last and 0 for the rest. The
     * one-leg check comes first because there position 0 is both first and last. For example, 3
     * legs give 1, 0, 2, and 2 legs give 1, 2.
     */
    @Override
    public int getItemViewType(int position) {
        if (this.getItemCount() ==1)
            return 3;
        if (position==0)
            return 1;
        else if (position==this.getItemCount()-1)
            return 2;
        else
            return 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView;

        // Each view type has its own layout; any other type, meaning 0, gets the plain middle-row
        // layout.
        if (viewType==3)
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.transport_route_leg_item_single, parent, false);
        else if (viewType==1)
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.transport_route_leg_item_first, parent, false);
        else if (viewType==2)
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.transport_route_leg_item_last, parent, false);
        else
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.transport_route_leg_item, parent, false);

        return new LegViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final Context context = this.context;
        LegViewHolder legHolder = (LegViewHolder)holder;
        // The leg is kept on the holder so its click handler acts on the leg now shown.
        legHolder.leg = legs.get(position);

        legHolder.routeColorLayout.setBackgroundColor(TransportUtils.getModeColor(context, legHolder.leg));

        // The duration is read as seconds and narrowed to int before being converted to
        // milliseconds, so 125 becomes 125,000 ms.
        legHolder.durationView.setText(GeneralUtils.formatDuration(TimeUnit.SECONDS.toMillis((int) legHolder.leg.getDuration())));

        // Times are epoch milliseconds shown in the default time zone with the locale's short time
        // style, the same as itinerary rows.
        ZonedDateTime startTime = Instant.ofEpochMilli(legHolder.leg.getStartTime())
                .atZone(ZoneId.systemDefault());

        ZonedDateTime endTime = Instant.ofEpochMilli(legHolder.leg.getEndTime())
                .atZone(ZoneId.systemDefault());

        DateTimeFormatter formatter = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT);

        legHolder.timeView.setText(startTime.format(formatter) + " - " + endTime.format(formatter));

        // Cleared so a recycled holder drops its previous leg's labels; they are then re-added as
        // mode icon, route label, headsign.
        legHolder.iconsLayout.removeAllViews();
        legHolder.iconsLayout.addView(TransportUtils.createModeIcon(context, legHolder.leg.getMode()));

        View routeLabel = TransportUtils.createRouteLabel(context, legHolder.leg);
        if (routeLabel!=null) {
            legHolder.iconsLayout.addView(routeLabel);
        }

        View rl = createHeadsignLabel(context, legHolder.leg);
        if (rl != null) {
            legHolder.iconsLayout.addView(rl);
        }

        // Stop fields are blanked on every bind so that walking legs and missing names never show
        // text left over from a recycled row.
        legHolder.fromStopView.setText("");
        legHolder.toStopView.setText("");
        legHolder.stopsCountView.setText("");

        // Only the exact string "WALK" skips the stop details; any other mode value fills them.
        if (!legHolder.leg.getMode().equals("WALK")) {
            if (legHolder.leg.getFrom()!=null) {
                if (legHolder.leg.getFrom().getName() != null) {
                    // The from-stop name gets a trailing "    >" marker; a null stop or a null
                    // name leaves the field blank.
                    legHolder.fromStopView.setText(legHolder.leg.getFrom().getName() + "    >");
                }
            }

            // The stop count is the absolute difference of the two stop sequences, so their order
            // does not matter: sequences 4 and 11 show the stops string followed by 7. Both ends
            // must be present.
            if (legHolder.leg.getFrom()!=null && legHolder.leg.getTo()!=null)
                legHolder.stopsCountView.setText(context.getResources().getString(R.string.stops)
                        + " " + (Math.abs(legHolder.leg.getTo().getStopSequence() - legHolder.leg.getFrom().getStopSequence())));

            if (legHolder.leg.getTo()!=null) {
                if (legHolder.leg.getTo().getName() != null) {
                    legHolder.toStopView.setText(legHolder.leg.getTo().getName());
                }
            }
        }
    }

    /**
     * Builds a TextView showing the headsign, with 8-pixel margins on all sides and black text, or
     * returns null for a null leg or headsign, which the caller skips.
     */
    private TextView createHeadsignLabel(Context context, Leg leg) {
        TextView label = null;
        if (leg != null) {

            if (leg.getHeadsign() != null) {
                LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lparams.setMargins(8, 8, 8, 8);

                label = new TextView(AGApplication.appContext);
                label.setText(leg.getHeadsign());
                label.setLayoutParams(lparams);
                label.setTextColor(context.getResources().getColor(R.color.color_black));
            }
        }

        return label;
    }

    public class LegViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public Leg leg;
        public LinearLayout iconsLayout;
        public TextView durationView;
        public TextView timeView;
        public RelativeLayout routeColorLayout;

        public TextView fromStopView;
        public TextView stopsCountView;
        public TextView toStopView;

        public LegViewHolder(View view) {
            super(view);
            iconsLayout = (LinearLayout) view.findViewById(R.id.iconsLayout);
            durationView = (TextView) view.findViewById(R.id.duration);
            timeView = (TextView) view.findViewById(R.id.time);
            ImageView mapIcon = (ImageView) view.findViewById(R.id.mapIcon);
            routeColorLayout = (RelativeLayout) view.findViewById(R.id.routeColorLayout);
            fromStopView = (TextView) view.findViewById(R.id.fromStop);
            stopsCountView = (TextView) view.findViewById(R.id.stopsCount);
            toStopView = (TextView) view.findViewById(R.id.toStop);

            // The whole row view sends its clicks to this holder's onClick.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener!=null) {
                // The listener is cast to LegSelectionHandler to reach its settings view, whose
                // context is then cast to FastMapActivity; any other type throws
                // ClassCastException.
                TransportSettingsView settingsView = ((TransportSettingsView.LegSelectionHandler) listener).settingsView;
                // Only the current leg is set before drawTransportLegs; unlike itinerary
                // selection, the current itinerary is left as it was.
                AppData.getInstance().setCurrentLeg(leg);
                ((FastMapActivity) settingsView.context).drawTransportLegs();
                // Fit the map to the start and end of the selected leg
                ArrayList<LatLng> points = new ArrayList<>();
                // As in binding, a missing from or to stop is skipped.
                if (leg.getFrom() != null)
                    points.add(new LatLng(leg.getFrom().getLat(), leg.getFrom().getLon()));
                // A leg with both stops yields two points and one with a single stop yields one;
                // with neither, zoomToPoints receives an empty list.
                if (leg.getTo() != null)
                    points.add(new LatLng(leg.getTo().getLat(), leg.getTo().getLon()));
                FastMapActivity fma = (FastMapActivity) settingsView.context;
                fma.mapView.zoomToPoints(points, new ProgressForwarder(fma));
                ((FastMapActivity) settingsView.context).setTransportMenu(2);
                settingsView.hide();
            }
        }
    }
}
