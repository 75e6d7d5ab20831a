/*
 * An inline panel for editing one planning day: a city title, a poi list, a notes list built from
 * a Journal, and controls for timing and travel mode. A caller sets `clickListener`, calls
 * loadJournal, then show3. The cancel, save, day-number and add-note handlers all pass the click
 * to `clickListener`, then reset hides the panel and clears the chosen point, and the panel is
 * marked inactive. The constructor calls reset, so the panel starts hidden. Visibility,
 * coordinates, poi id, duration and default text survive recreation through a Bundle in
 * onSaveInstanceState and onRestoreInstanceState.
 */
package com.cyrotia.audioguide.ui.components.hotels;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPlanningActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelEventListener;
import com.cyrotia.audioguide.ui.activities.hotels.ViewTextCallback;
import com.cyrotia.model.Journal;
import com.cyrotia.model.Way;

import app.guide.PoiItem;

import app.guide.ui.PlanningAdapter;
import app.guide.ui.PoiGridAdapter3;

import app.filter.DurationTimeSetListener;
import app.media.GeneralUtils;
import app.prefs.AppPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class EditDayDialog extends LinearLayout implements ViewTextCallback {
    public Button cancelButton;
    public Button saveButton;
    public Button timingButton;
    public ImageButton footButton;
    public ImageButton carButton;
    public ImageButton busButton;
    public TextView durationText;

    public RecyclerView notesList;
    public RecyclerView poiList;
    public TextView dayNumberText;
    public TextView addNoteText;
    
    public ImageView addNoteImage;
    public View plusButton;
    public RelativeLayout addNotesLayout;

    /**
     * This is set only when the inflating context is a HotelInfoPlanningActivity; reset skips
     * hiding the keyboard while it is null, and the timing picker uses it as its context.
     */
    public HotelInfoPlanningActivity activity = null;

    public PoiItem poi = null;
    /**
     * Every button handler calls this without a null check, so it must be assigned before any of
     * those buttons can be clicked.
     */
    public OnClickListener clickListener;
    public int number = 0;
    public String defaultText;
    /**
     * Milliseconds, as the timing picker reads it through TimeUnit.MILLISECONDS.
     */
    public long duration;
    public Way.WTYPE currentWayType;
    /**
     * reset sets lat and lng to -1, and onValueChosen sets them to the chosen poi's coordinates.
     */
    public double lat;
    public double lng;
    public boolean active;
    public PoiGridAdapter3 poiAdapter;
    public PlanningAdapter notesAdapter;

    public List<PoiItem> pois = new ArrayList<PoiItem>();
    public HotelEventListener planningListener;
    /**
     * show3 and both add-note handlers read this, so loadJournal must run before show3.
     */
    public Journal journal;

    public EditDayDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.edit_day_dialog_layout, this);

        if (isInEditMode())
            return;

        // The listener returns false, so it consumes no touch and the view's normal touch handling
        // still runs.
        v.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        cancelButton = (Button) findViewById(R.id.editTextCancel);
        saveButton = (Button) findViewById(R.id.editTextSave);
        timingButton = (Button) findViewById(R.id.editTextSetTiming);
        footButton = (ImageButton) findViewById(R.id.wayTypeFoot);
        carButton = (ImageButton) findViewById(R.id.wayTypeCar);
        busButton = (ImageButton) findViewById(R.id.wayTypeBus);
        durationText = (TextView) findViewById(R.id.editTextSetTimingTime);
        poiList = (RecyclerView) findViewById(R.id.poiListRecyclerView);
        dayNumberText = (TextView) findViewById(R.id.dayNumber);
        addNoteText = (TextView) findViewById(R.id.addNoteText);
        addNoteImage = (ImageView) findViewById(R.id.addNoteImage);
        addNotesLayout = (RelativeLayout) findViewById(R.id.addNotesLayout);
        plusButton = findViewById(R.id.plusButton);

        TextView cityTitle = (TextView) findViewById(R.id.cityTitle);
        cityTitle.setText(AppPreferences.instance.getRealDestinationName());
        
        LinearLayoutManager gridLayoutManager = new LinearLayoutManager((Activity) context);
        // The adapter receives this view as a ViewTextCallback, whose onValueChosen records the
        // picked poi.
        poiAdapter = new PoiGridAdapter3((Activity) context, pois, R.layout.poi_grid_item, this);

        poiList.setLayoutManager(gridLayoutManager);

        poiList.setAdapter(poiAdapter);

        notesList = (RecyclerView) findViewById(R.id.notesListRecyclerView);
        LinearLayoutManager notesLayoutManager = new LinearLayoutManager((Activity) context);
        notesList.setLayoutManager(notesLayoutManager);

        // Entering add-notes mode clicks addNoteText at once, so the plus button ends up closing
        // the panel and starting a new note.
        plusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setAddNotesModeEnabled(true);
            }
        });

        
        // Cancel and save run identical steps; `clickListener` receives the button that was
        // clicked.
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onClick(v);
                reset();
                setActive(false);
            }
        });
        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onClick(v);
                reset();
                setActive(false);
            }
        });
        
        timingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The duration is split into hours and leftover minutes for a 24-hour picker:
                // 5,400,000 ms gives 1 hour, and 5,400,000 - 3,600,000 = 1,800,000 ms gives 30
                // minutes, so the picker opens at 1:30. The chosen time goes to
                // DurationTimeSetListener, which receives this view.
                TimePickerDialog t = new TimePickerDialog(activity,
                        TimePickerDialog.THEME_HOLO_LIGHT,
                        new DurationTimeSetListener(EditDayDialog.this), (int) TimeUnit.MILLISECONDS.toHours(duration),
                        (int) TimeUnit.MILLISECONDS.toMinutes(duration - TimeUnit.HOURS.toMillis(TimeUnit.MILLISECONDS.toHours(duration))),
                        true);
                t.show();
            }
        });

        
        footButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentWayType(Way.WTYPE.foot);
            }
        });
        carButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentWayType(Way.WTYPE.car);
            }
        });
        busButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentWayType(Way.WTYPE.bus);
            }
        });

        // This runs before `activity` is assigned, so the keyboard step inside reset is skipped
        // here; the panel starts GONE with no point chosen.
        reset();

        if (context instanceof HotelInfoPlanningActivity)
            activity = (HotelInfoPlanningActivity) context;
        
        dayNumberText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onClick(v);
                reset();
                setActive(false);
            }
        });
        
        addNoteText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // After closing the panel, the handler casts `planningListener` to PlanningView
                // and starts a note on `journal`; any other listener type throws
                // ClassCastException.
                clickListener.onClick(v);
                reset();
                setActive(false);
                ((PlanningView) planningListener).beginAddNote(journal);
            }
        });
        addNoteImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onClick(v);
                reset();
                setActive(false);
                ((PlanningView) planningListener).beginAddNote(journal);
            }
        });
       
    }

    public void setTimingButtonVisible(boolean visible) {
        timingButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setWayTypesVisible(boolean visible) {
        footButton.setVisibility(visible ? VISIBLE : GONE);
        carButton.setVisibility(visible ? VISIBLE : GONE);
        busButton.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Hides the panel, clears AppData's position selector, sets lat and lng to -1, drops the poi
     * and hides the timing and travel-mode buttons. `number` is set to 0 directly, so the day
     * label keeps its old text. Duration, travel mode, journal and default text stay unchanged.
     * The soft keyboard is hidden only when `activity` is set and has a focused view.
     */
    public void reset() {
        setVisibility(GONE);
        AppData.getInstance().setPositionSelector(null);
        lat = -1;
        lng = -1;
        poi = null;
        number = 0;
        setTimingButtonVisible(false);
        setWayTypesVisible(false);
        if (activity != null) {
            View view = activity.getCurrentFocus();
            if (view != null) {
                final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    @Override
    public void onValueChosen(View view, String poiId) {
        // The poi's latLng is read directly, so the id must resolve to a poi; once a poi is
        // chosen, the poi list is hidden.
        this.poi = AppData.getInstance().getPoiById(poiId);
        this.lat = this.poi.latLng.getLat();
        this.lng = this.poi.latLng.getLng();
        poiList.setVisibility(GONE);
    }
    
    public String getText() {
        return null;
    }

    public PoiItem getPoi() {
        return poi;
    }

    public String getDefaultText() {
        return defaultText;
    }

    public void setDefaultText(String defaultText) {
        this.defaultText = defaultText;
    }

    public void setPoiSearch(boolean showPoiSearch) {
    }

    public void setPoi(PoiItem poi) {
        this.poi = poi;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int appendingNumber) {
        this.number = appendingNumber;
        // The day label shows the number in decimal, e.g. 3 gives "3".
        dayNumberText.setText(""+number);
    }

    public Way.WTYPE getCurrentWayType() {
        return currentWayType;
    }

    /**
     * All three buttons are cleared and then at most one is selected to match; a null argument
     * throws NullPointerException at the equals call.
     */
    public void setCurrentWayType(Way.WTYPE currentWayType) {
        this.currentWayType = currentWayType;
        footButton.setSelected(false);
        carButton.setSelected(false);
        busButton.setSelected(false);
        if (currentWayType.equals(Way.WTYPE.foot))
            footButton.setSelected(true);
        else if (currentWayType.equals(Way.WTYPE.car))
            carButton.setSelected(true);
        else if (currentWayType.equals(Way.WTYPE.bus))
            busButton.setSelected(true);
    }

    public void setTimingButtonText(String text) {
        timingButton.setText(text);
    }

    public void setDuration(long duration) {
        this.duration = duration;
        // Stores milliseconds and refreshes the label through GeneralUtils.formatDuration.
        durationText.setText(GeneralUtils.formatDuration(duration));
    }

    public long getDuration() {
        return duration;
    }

    public void setAdditionLayout(boolean placeInTop) {
    }


    public void setActive(boolean active) {
        this.active = active;
    }

    public void show3() {
        setVisibility(VISIBLE);
        setActive(true);
        // `journal` must already be set by loadJournal. The help toast appears only when the
        // journal has no trackers and `activity` was set from a HotelInfoPlanningActivity context.
        boolean isEmpty = this.journal.getTrackersList().isEmpty();
        if(isEmpty && this.activity instanceof HotelInfoPlanningActivity) {
            Toast.makeText(AGApplication.appContext, R.string.my_notes_help, Toast.LENGTH_LONG).show();
        }
    }
    
    public void refresh() {
        // Reloads with the stored journal and listener, which builds a new adapter and leaves
        // add-notes mode.
        loadJournal(journal, planningListener);
    }

    
    public void loadJournal(Journal journal, HotelEventListener listener) {
        this.planningListener = listener;
        this.journal = journal;
        // Each call builds a new PlanningAdapter, then leaves add-notes mode so the notes list and
        // the plus button are visible.
        this.notesAdapter = new PlanningAdapter(journal, listener);
        notesList.setAdapter(this.notesAdapter);
        notesAdapter.notifyDataSetChanged();
        setAddNotesModeEnabled(false);
    }

    /**
     * Enabling this mode shows the add-notes layout and hides the list and plus button. It then
     * runs addNoteText's handler synchronously, which hides the whole panel and starts a note.
     */
    private void setAddNotesModeEnabled(boolean enabled) {
        addNotesLayout.setVisibility(enabled ? VISIBLE : GONE);
        notesList.setVisibility(enabled ? GONE : VISIBLE);
        plusButton.setVisibility(enabled ? GONE : VISIBLE);
        if(enabled) addNoteText.performClick();
    }

    public void onCancel(View v) {
        // Unlike the button handlers, this passes null to `clickListener` instead of a view.
        clickListener.onClick(null);
        reset();
        setActive(false);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // A state that is not a Bundle goes straight to super. A Bundle is read with the same keys
        // onSaveInstanceState writes, and its nested super state is unpacked last and passed on.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            setVisibility(bundle.getBoolean("visibility") ? VISIBLE : GONE);
            setLat(bundle.getDouble("lat"));
            setLng(bundle.getDouble("lng"));
            setPoi(AppData.getInstance().getPoiById(bundle.getString("poiId")));
            setDuration(bundle.getLong("duration"));
            setDefaultText(bundle.getString("defaultText"));
            state = bundle.getParcelable("superState");
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // The super state is nested under "superState", and poiId and defaultText are written only
        // when non-null. Visibility is saved as a boolean, so INVISIBLE is restored as GONE.
        // Number, travel mode, the active flag and the journal are not saved.
        Bundle bundle = new Bundle();
        bundle.putParcelable("superState", super.onSaveInstanceState());
        bundle.putBoolean("visibility", getVisibility() == VISIBLE);
        bundle.putDouble("lat", lat);
        bundle.putDouble("lng", lng);
        if (poi != null)
            bundle.putString("poiId", poi.getId());
        bundle.putLong("duration", duration);
        if (defaultText != null)
            bundle.putString("defaultText", defaultText);
        return bundle;
    }
}
