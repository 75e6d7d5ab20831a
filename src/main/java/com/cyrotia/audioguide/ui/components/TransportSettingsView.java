/*
 * Runs the transport routing panel laid over the map. It picks the departure date and time, turns
 * transport modes on and off as bits in the shared AppData flags, swaps start and end points, and
 * lists itineraries or the legs of one chosen itinerary. The stored start time, plan, points and
 * flags live in the AppData singleton, and the local calendar only mirrors the start time for the
 * pickers. Every change that affects routing calls calculateTransportPaths on the hosting
 * FastMapActivity, so the view's context must be that activity. show2 wires the per-opening
 * listeners, setPlan fills the itinerary list, showRoute swaps in the leg list, and close steps
 * back from legs to the list before hiding.
 */
package com.cyrotia.audioguide.ui.components;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.audioguide.data.transport.Itinerary;
import com.cyrotia.audioguide.data.transport.Plan;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.mtg.model.mobile.LatLng;

import app.guide.ui.ItineraryAdapter;
import app.guide.ui.TransportLegAdapter;

import app.transport.TransportDatePickerListener;
import app.transport.TransportTimePickerListener;


import listeners.ItinerarySelectListener;
import listeners.LegClickListener;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Two RecyclerViews share one area. routesRecyclerView lists itineraries and
 * currentRouteRecyclerView lists the legs of one itinerary; showPlanList and showRoute keep only
 * one of them visible.
 */
public class TransportSettingsView extends LinearLayout {

    public ImageView fromButton;
    public ImageView toButton;
    public ImageView swapButton;
    public TextView dateText;
    public ImageView editDateIcon;
    public TextView timeText;
    public ImageView editTimeIcon;
    public ImageView updateTimeIcon;
    public Button busButton, tramButton, trainButton, subwayButton, boatButton, funicularButton, wheelchairButton;
    public ImageView closeButton;
    public RecyclerView routesRecyclerView;
    public RecyclerView currentRouteRecyclerView;
    /**
     * Feeds the time and date pickers their starting values. It is reloaded from AppData's start
     * time, which remains the stored value that updateTimeTexts reads.
     */
    public final Calendar calendar = Calendar.getInstance();

    /**
     * A transport flags value with every mode bit clear.
     */
    public final static int NO_FLAGS = 0;

    /**
     * Kept for the casts to FastMapActivity in the click handlers. Those casts throw
     * ClassCastException if the view is inflated under any other context.
     */
    public Context context;

    public TransportSettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating before the edit-mode check lets the layout editor draw the children. Nothing
        // after the return runs in the editor, so no listeners or AppData reads happen there.
        layoutInflater.inflate(R.layout.layout_transport_settings_view, this);

        if (isInEditMode()) {
            return;
        }

        fromButton = findViewById(R.id.from);
        toButton = findViewById(R.id.to);
        swapButton = findViewById(R.id.swap);
        dateText = findViewById(R.id.date);
        editDateIcon = findViewById(R.id.editDateIcon);
        timeText = findViewById(com.google.firebase.R.id.time);
        editTimeIcon = findViewById(R.id.editTimeIcon);
        updateTimeIcon = findViewById(R.id.updateTimeIcon);
        Button walkButton = findViewById(R.id.transport_button_walk);
        busButton = findViewById(R.id.transport_button_bus);
        tramButton = findViewById(R.id.transport_button_tram);
        trainButton = findViewById(R.id.transport_button_train);
        subwayButton = findViewById(R.id.transport_button_subway);
        boatButton = findViewById(R.id.transport_button_boat);
        funicularButton = findViewById(R.id.transport_button_funicular);
        wheelchairButton = findViewById(R.id.transport_button_wheelchair);
        closeButton = findViewById(R.id.closeButton);
        routesRecyclerView = findViewById(R.id.transportRoutesRecyclerView);
        currentRouteRecyclerView = findViewById(R.id.currentRouteRecyclerView);

        calendar.setTimeZone(TimeZone.getDefault());

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // prevent touches on the parent view
                return true;
            }
        });

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the leg list is showing, close first steps back to the itinerary list;
                // only a tap from the list hides the whole panel.
                if (currentRouteRecyclerView.getVisibility() == View.VISIBLE)
                    showPlanList();
                else
                    hide();
            }
        });

        LinearLayoutManager routesLayoutManager = new LinearLayoutManager(getContext());

        routesRecyclerView.setLayoutManager(routesLayoutManager);

        currentRouteRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // A stored start time of 0 counts as unset. The default is now plus 15 minutes, written
        // back so AppData and calendar agree; for example, opening at 10:50 gives a departure of
        // 11:05.
        if (AppData.getInstance().getTransportStartTime() != 0)
            calendar.setTimeInMillis(AppData.getInstance().getTransportStartTime());
        else {
            calendar.setTime(new Date());
            calendar.add(Calendar.MINUTE, 15);
            AppData.getInstance().setTransportStartTimeUTC(calendar.getTimeInMillis());
        }

        // Each mode button flips its own bit with XOR, so a tap turns the mode off if it was on
        // and on if it was off. For example, flags 0x0C with bus (bit 4) tapped become 0x08. The
        // buttons are then redrawn and routes are recalculated with the new set.
        busButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int transportFlags = AppData.getInstance().getTransportFlags();
                AppData.getInstance().setTransportFlags(transportFlags^4);
                updateModeButtons();
                ((FastMapActivity)context).calculateTransportPaths();
            }
        });

        tramButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int transportFlags = AppData.getInstance().getTransportFlags();
                AppData.getInstance().setTransportFlags(transportFlags^8);
                updateModeButtons();
                ((FastMapActivity)context).calculateTransportPaths();
            }
        });

        trainButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int transportFlags = AppData.getInstance().getTransportFlags();
                AppData.getInstance().setTransportFlags(transportFlags^0x10);
                updateModeButtons();
                ((FastMapActivity)context).calculateTransportPaths();
            }
        });

        subwayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int transportFlags = AppData.getInstance().getTransportFlags();
                AppData.getInstance().setTransportFlags(transportFlags^0x20);
                updateModeButtons();
                ((FastMapActivity)context).calculateTransportPaths();
            }
        });

        boatButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int transportFlags = AppData.getInstance().getTransportFlags();
                AppData.getInstance().setTransportFlags(transportFlags^0x80);
                updateModeButtons();
                ((FastMapActivity)context).calculateTransportPaths();
            }
        });

        funicularButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int transportFlags = AppData.getInstance().getTransportFlags();
                AppData.getInstance().setTransportFlags(transportFlags^0x40);
                updateModeButtons();
                ((FastMapActivity)context).calculateTransportPaths();
            }
        });

        // The wheelchair option is stored in the same flags word as the modes, at bit 0x200, and
        // triggers a recalculation the same way.
        wheelchairButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int transportFlags = AppData.getInstance().getTransportFlags();
                AppData.getInstance().setTransportFlags(transportFlags^0x200);
                updateModeButtons();
                ((FastMapActivity)context).calculateTransportPaths();
            }
        });

        // Sets the initial opacity of the buttons from the flags already stored in AppData.
        updateModeButtons();
    }

    /**
     * Clears the details-open flag and removes the panel from the layout. The stored plan, points
     * and route flag are left as they are.
     */
    public void hide() {
        AppData.getInstance().setTransportDetailsOpen(false);
        setVisibility(View.GONE);
    }

    /**
     * Only clears the route-open flag and toggles visibility. The itinerary adapter is not
     * rebuilt, so the previous list reappears.
     */
    public void showPlanList() {
        AppData.getInstance().setTransportRouteOpen(false);
        currentRouteRecyclerView.setVisibility(View.GONE);
        routesRecyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the panel. It resets to the itinerary list, reloads the calendar from the stored start
     * time (or defaults it to 15 minutes ahead), and attaches the time, date, point and swap
     * listeners. Each call creates these listeners anew, replacing the earlier ones.
     */
    public void show2() {
        AppData.getInstance().setTransportDetailsOpen(true);
        showPlanList();

        if (AppData.getInstance().getTransportStartTime() != 0)
            calendar.setTimeInMillis(AppData.getInstance().getTransportStartTime());
        else {
            calendar.setTime(new Date());
            calendar.add(Calendar.MINUTE, 15);
            AppData.getInstance().setTransportStartTimeUTC(calendar.getTimeInMillis());
        }

        timeText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(TransportSettingsView.this);
            }
        });

        editTimeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(TransportSettingsView.this);
            }
        });

        dateText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(TransportSettingsView.this);
            }
        });

        editDateIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(TransportSettingsView.this);
            }
        });

        updateTimeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the departure to now plus 15 minutes, for example 14:00 becomes 14:15,
                // then refreshes the labels and recalculates.
                calendar.setTime(new Date());
                calendar.add(Calendar.MINUTE, 15);
                AppData.getInstance().setTransportStartTimeUTC(calendar.getTimeInMillis());
                updateTimeTexts();
                ((FastMapActivity)context).calculateTransportPaths();
            }
        });

        // The from button passes 0 and the to button passes 1 to setTransportMenu. The panel then
        // hides while the activity handles the choice.
        fromButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FastMapActivity)context).setTransportMenu(0);
                TransportSettingsView.this.hide();
            }
        });

        toButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FastMapActivity)context).setTransportMenu(1);
                TransportSettingsView.this.hide();
            }
        });

        swapButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The end values are held in temporaries because each setter overwrites its slot.
                // Points and markers are swapped as pairs so every marker stays with its point.
                FastMapActivity activity = (FastMapActivity) context;
                // exchange start and end points and their markers
                LatLng transportEndPoint = AppData.getInstance().getTransportEndPoint();
                AppData.getInstance().setTransportEndPoint(AppData.getInstance().getTransportStartPoint());
                AppData.getInstance().setTransportStartPoint(transportEndPoint);
                Marker transportEndMarker = AppData.getInstance().getTransportEndMarker();
                AppData.getInstance().setTransportEndMarker(AppData.getInstance().getTransportStartMarker());
                AppData.getInstance().setTransportStartMarker(transportEndMarker);
                activity.calculateTransportPaths();
            }
        });

        // Runs after the start time has been settled above, so the labels show the value just
        // loaded or defaulted.
        updateTimeTexts();

        setVisibility(View.VISIBLE);

        // A plan is computed only when none is stored and both points are set. Otherwise the
        // stored plan is shown, and a null plan hides the itinerary list.
        if (AppData.getInstance().getTransportPlan() == null &&
                AppData.getInstance().getTransportStartPoint() != null &&
                AppData.getInstance().getTransportEndPoint() != null) {
            ((FastMapActivity) context).calculateTransportPaths();
        }
        else {
            setPlan(AppData.getInstance().getTransportPlan());
        }
    }

    /**
     * route must be non-null because its legs are read directly. The current leg is cleared before
     * drawTransportLegs runs, so the drawing starts with no leg selected, and a new
     * TransportLegAdapter is built on each call.
     */
    public void showRoute(final Itinerary route) {
        AppData.getInstance().setTransportRouteOpen(true);
        AppData.getInstance().setCurrentLeg(null);
        ((FastMapActivity) context).drawTransportLegs();

        routesRecyclerView.setVisibility(View.GONE);

        TransportLegAdapter adapter = new TransportLegAdapter(context, route.getLegs(), new LegSelectionHandler(this));
        currentRouteRecyclerView.setAdapter(adapter);

        currentRouteRecyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Selected modes show at full opacity and the rest at 0.25. For example, flags 0x24 light only
     * bus (4) and subway (0x20).
     */
    public final void updateModeButtons() {
        int flags = AppData.getInstance().getTransportFlags();
        busButton.setAlpha((flags&4) == 4 ? 1f : 0.25f);
        tramButton.setAlpha((flags&8) == 8 ? 1f : 0.25f);
        trainButton.setAlpha((flags&0x10) == 0x10 ? 1f : 0.25f);
        subwayButton.setAlpha((flags&0x20) == 0x20 ? 1f : 0.25f);
        boatButton.setAlpha((flags&0x80) == 0x80 ? 1f : 0.25f);
        funicularButton.setAlpha((flags&0x40) == 0x40 ? 1f : 0.25f);
        wheelchairButton.setAlpha((flags&0x200) == 0x200 ? 1f : 0.25f);
    }

    /**
     * Formats AppData's start time rather than the calendar, in the device time zone and the short
     * localized date and time styles, so the labels follow the stored value.
     */
    public final void updateTimeTexts() {
        ZonedDateTime zdt = Instant
                .ofEpochMilli(AppData.getInstance().getTransportStartTime())
                .atZone(ZoneId.systemDefault());
        DateTimeFormatter timeFormat = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT);
        DateTimeFormatter dateFormat = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT);
        dateText.setText(zdt.format(dateFormat));
        timeText.setText(zdt.format(timeFormat));
    }

    /**
     * Static so that listeners can pass the panel in. The dialog starts at the calendar's hour and
     * minute in 24-hour mode with the Holo light theme, and TransportTimePickerListener receives
     * the chosen time.
     */
    public static void showTimePicker(TransportSettingsView view) {
        TimePickerDialog timePicker = new TimePickerDialog(
                view.getContext(),
                AlertDialog.THEME_HOLO_LIGHT,
                new TransportTimePickerListener(view),
                view.calendar.get(Calendar.HOUR_OF_DAY),
                view.calendar.get(Calendar.MINUTE),
                true
        );
        timePicker.show();
    }

    /**
     * Starts at the calendar's date. Calendar.MONTH is zero-based, which matches what
     * DatePickerDialog expects, so no adjustment is needed.
     */
    public static void showDatePicker(TransportSettingsView view) {

        DatePickerDialog datePicker = new DatePickerDialog(
                view.getContext(),
                new TransportDatePickerListener(view),
                view.calendar.get(Calendar.YEAR),
                view.calendar.get(Calendar.MONTH),
                view.calendar.get(Calendar.DAY_OF_MONTH)
        );
        // Shows the calendar grid and hides the spinners, so the date is picked from a month view.
        datePicker.getDatePicker().setCalendarViewShown(true);
        datePicker.getDatePicker().setSpinnersShown(false);
        datePicker.show();
    }

    /**
     * Stores the plan in AppData first, so a later show2 shows it instead of recalculating. A null
     * plan hides the list and leaves the old adapter attached.
     */
    public void setPlan(Plan plan) {
        AppData.getInstance().setTransportPlan(plan);
        showPlanList();

        routesRecyclerView.setVisibility(plan == null ? View.GONE : View.VISIBLE);

        if (plan == null)
            return;

        // A new ItineraryAdapter is built for each plan, with a handler that points back to this
        // panel.
        ItineraryAdapter adapter = new ItineraryAdapter(getContext(), plan.getItineraries(), new ItinerarySelectionHandler(this));
        routesRecyclerView.setAdapter(adapter);
   }

    /**
     * Hands a tapped leg to this view's map screen.
     */
    public static class LegSelectionHandler implements LegClickListener {
        /**
         * Set once in the constructor; the handler keeps the panel reachable for as long as the
         * leg adapter holds the handler.
         */
        public final TransportSettingsView settingsView;

        public LegSelectionHandler(TransportSettingsView settingsView) {
            this.settingsView = settingsView;
        }
    }

    /**
     * Hands a tapped itinerary to this view's map screen.
     */
    public static class ItinerarySelectionHandler implements ItinerarySelectListener {
        /**
         * Set once in the constructor; the handler keeps the panel reachable for as long as the
         * itinerary adapter holds the handler.
         */
        public final TransportSettingsView settingsView;

        public ItinerarySelectionHandler(TransportSettingsView settingsView) {
            this.settingsView = settingsView;
        }
    }
}
