/*
 * Shows an input panel that collects a text label together with a map position, and optionally a
 * POI, a travel mode and a duration, then hands them to the caller through confirmListener.
 * Callers set it up with the setters, such as setCurrentAction, setPinMarker and setPoiSearch, and
 * then call show4. Actions 10 and 11 register the panel as AppData's position selector, so map
 * taps reach accept(). Typing can run a POI search whose list calls back onValueChosen. onConfirm
 * checks that a point exists, calls confirmListener and then reset(), which clears the position,
 * the POI, the marker and the selector, so the listener must read the getters itself.
 */
package com.cyrotia.audioguide.ui.components.hotels;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.audioguide.ui.activities.hotels.ViewTextCallback;
import com.cyrotia.model.Way;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.Tracker;

import app.guide.PoiItem;

import app.ui.handlers.MarkerFilter;

import app.guide.ui.PoiGridAdapter3;

import search.PoiSearch;

import androidx.core.graphics.drawable.DrawableCompat;

import app.filter.TimeSetListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.media.GeneralUtils;

public class EditTextDialog extends LinearLayout implements MarkerFilter, ViewTextCallback
{
    public TextInputLayout inputLayout;
    public TextInputEditText editText;
    public Button cancelButton;
    public Button saveButton;
    public Button timingButton;
    public FrameLayout textFrame;
    public ImageButton footButton;
    public ImageButton carButton;
    public ImageButton busButton;
    public TextView durationText;
    public RecyclerView poiListView;
    public ImageView tickView;
    /**
     * Set to true by show4 and to false by onConfirm and the cancel button; nothing in this class
     * reads it.
     */
    public boolean active;


    public RecyclerView.LayoutManager layoutManager;
    public PoiGridAdapter3 adapter;

    public View.OnClickListener confirmListener;
    public View.OnClickListener cancelListener;
    public AGActionBarActivity activity=null;

    /**
     * Start at 0, but the constructor's reset() sets both to -1, which onConfirm reads as "no
     * point chosen yet".
     */
    public double lat=0L;
    public double lng=0L;
    public PoiItem poi=null;
    public Marker marker=null;
    public String text;
    /**
     * Only the values 10 and 11 make accept() record map taps and make onConfirm require a point;
     * other values leave taps ignored.
     */
    public int currentAction;
    public Way.WTYPE currentWayType;
    public long duration;
    /**
     * Chooses the drawable and hotspot used by showMarker.
     */
    public boolean pinMarker;
    /**
     * Kept so onSaveInstanceState can restore the floating label of inputLayout.
     */
    public String hint;

    public String defaultText;

    public boolean poiSearch = false;
    /**
     * Replaced by each search result; the first adapter wraps this initial empty list.
     */
    public List<PoiItem> poiList = new ArrayList<PoiItem>();

    @Override
    public void onValueChosen(View v, String itemId) {
        // Called by the POI list adapter. setText fires the TextWatcher at once, which can search
        // again and show the list, so hiding the list at the end has to come after it.
        this.poi = AppData.getInstance().getPoiById(itemId);
        this.editText.setText(this.poi.getTitle());

        // After setText the field is empty only when the POI title itself is empty, and then the
        // title is also set as the hint.
        if (this.editText.getText().toString().isEmpty()) {
            this.editText.setHint(this.poi.getTitle());
        }
        this.lat = poi.latLng.getLat();
        this.lng = poi.latLng.getLng();
        this.poiListView.setVisibility(View.GONE);
    }

    @Override
    public boolean accept(LatLng location, Marker m) {
        // 10: placing a point, 11: selecting a point
        if ((this.currentAction==10 || this.currentAction==11) ) {
            // A tapped marker is used only when its related object is a PoiItem or a Tracker.
            if (m!=null) {
                if (m.getRelatedObject()!=null && 
                        m.getRelatedObject() instanceof PoiItem) {
                    // A POI gives its own latLng, while a Tracker uses the marker's drawn point.
                    this.poi = (PoiItem)m.getRelatedObject();
                    if (this.editText.getText().toString().isEmpty()) {
                        this.editText.setHint(this.poi.getTitle());
                    }
                    lat = poi.latLng.getLat();
                    lng = poi.latLng.getLng();
                } else
                if (m.getRelatedObject()!=null && 
                        m.getRelatedObject() instanceof Tracker) {
                    Tracker tr = (Tracker)m.getRelatedObject();
                    if (this.editText.getText().toString().isEmpty()) {
                        this.editText.setHint(tr.getTitle());
                    }
                    lat = m.getPoint().getLat();
                    lng = m.getPoint().getLng();
                } else {
                    // A marker with any other related object, or none, is consumed without
                    // changing any state.
                    return true;
                }
            } else { // no marker selected
                // A tap on empty map drops any earlier POI, shows the raw coordinates as the hint,
                // for example "49.45, 11.07", and moves the temporary marker there. Only this
                // branch draws that marker.
                this.poi = null;
                if (this.editText.getText().toString().isEmpty()) {
                    this.editText.setHint(location.getLat()+", "+location.getLng());
                }
                lat = location.getLat();
                lng = location.getLng();
                showMarker();
            }
        }
        // Returns true on every path, even when currentAction is neither 10 nor 11.
        return true;
    }

    /**
     * Removes the marker only from a FastMapActivity map; the field keeps the old reference, which
     * reset() clears.
     */
    public final void clearMarker()
    {
        Marker m = marker;
        if (m!=null && activity instanceof FastMapActivity) {
            ((FastMapActivity)activity).mapView.removeMarker(m);
            ((FastMapActivity)activity).mapView.invalidate();
        }
    }

    public final void showMarker()
    {
        // Removing the earlier marker first keeps at most one temporary marker drawn by this
        // panel.
        clearMarker();

        Marker m = new Marker(new LatLng(this.lat, this.lng));
        m.setAnchor(new PointF(0f, 0f));
        Drawable drawable =null;
        // A pin marker is anchored at its bottom centre; otherwise a red-tinted place icon is
        // anchored at its lower left corner.
        if (pinMarker) {
            drawable = getResources().getDrawable(R.drawable.ic_pin_green_wrapper);
            m.setHotspot(Marker.HotspotPlace.BOTTOM_CENTER);
        } else {
            drawable = getResources().getDrawable(R.drawable.ic_place_24dp);
            drawable = DrawableCompat.wrap(drawable);
            DrawableCompat.setTint(drawable, getResources().getColor(R.color.color_red));
            m.setHotspot(Marker.HotspotPlace.LOWER_LEFT_CORNER);
        }
        m.setMarker(drawable);
        // Stored so that the next clearMarker call can remove it.
        this.marker= m;

        if (activity instanceof FastMapActivity) {
            ((FastMapActivity)activity).mapView.addMarker(m);
            ((FastMapActivity)activity).mapView.invalidate();
        }
    }

    public void reset() {
        setVisibility(GONE);
        // Unregistering the selector stops map taps from reaching accept().
        AppData.getInstance().setPositionSelector(null);
        // Sets the -1 value that onConfirm checks to detect that no point is chosen.
        this.lat = -1L;
        this.lng = -1L;
        this.poi = null;
        clearMarker();
        this.marker=null;

        // Clearing the text fires the TextWatcher, which hides the tick and, with POI search on,
        // the result list.
        editText.setText("");
        setTimingButtonVisible(false);
        setWayTypesVisible(false);

        // activity is still null during the constructor's call, so the keyboard is hidden only on
        // later resets.
        if (activity!=null) {
            View v = activity.getCurrentFocus();
            if (v != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    public EditTextDialog(Context context, AttributeSet attr) {
        super(context, attr);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.edit_text_dialog_layout, this);

        // In the layout editor preview only the inflated layout is shown; no listeners or adapters
        // are wired.
        if (isInEditMode())
            return;

        this.inputLayout = (TextInputLayout) this.findViewById(R.id.textInputLayout);
        this.editText = (TextInputEditText) this.findViewById(R.id.editText);
        this.cancelButton = (Button) this.findViewById(R.id.editTextCancel);
        this.saveButton = (Button) this.findViewById(R.id.editTextSave);
        this.timingButton = (Button) this.findViewById(R.id.editTextSetTiming);
        this.textFrame = (FrameLayout) this.findViewById(R.id.textFrame);
        this.footButton = (ImageButton) this.findViewById(R.id.wayTypeFoot);
        this.carButton = (ImageButton) this.findViewById(R.id.wayTypeCar);
        this.busButton = (ImageButton) this.findViewById(R.id.wayTypeBus);
        this.durationText = (TextView) this.findViewById(R.id.editTextSetTimingTime);
        this.poiListView = findViewById(R.id.poiListRecyclerView);
        this.tickView = (ImageView) this.findViewById(R.id.tick);


        this.layoutManager = new LinearLayoutManager(context);
        this.adapter = new PoiGridAdapter3(context, poiList, R.layout.poi_grid_item, this);
        this.poiListView.setLayoutManager(layoutManager);
        this.poiListView.setAdapter(adapter);

        // The IME action id is set to the KEYCODE_ENTER value, and the listener below compares
        // against the same constant, so the keyboard's action button confirms.
        this.editText.setImeActionLabel(getContext().getString(R.string.save), KeyEvent.KEYCODE_ENTER);
        this.editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == KeyEvent.KEYCODE_ENTER) {
                    EditTextDialog.this.onConfirm(v);
                    return true;
                }
                return false;
            }
        });

        this.editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The tick acts as a second save button and shows only while the field has text.
                EditTextDialog.this.tickView.setVisibility( (s.length()==0) ? View.GONE : View.VISIBLE );
                if (!poiSearch)
                    return;

                if (s.toString().isEmpty()) {
                    EditTextDialog.this.poiListView.setVisibility(View.GONE);
                    return;
                }
                // The search runs over all POIs, so a broader query finds matches beyond the
                // previous results.
                poiList = PoiSearch.search(s.toString(), null);

                if (poiList==null || poiList.isEmpty()) {
                    EditTextDialog.this.poiListView.setVisibility(View.GONE);
                    return;
                }
                // Each result set gets a new adapter using the small item layout, in place of the
                // larger layout used at construction.
                EditTextDialog.this.adapter = new PoiGridAdapter3(context, poiList, R.layout.poi_grid_item_small, EditTextDialog.this);
                EditTextDialog.this.poiListView.setAdapter(EditTextDialog.this.adapter);

                EditTextDialog.this.poiListView.setVisibility(View.VISIBLE);
            }
        });

        this.cancelButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (EditTextDialog.this.cancelListener != null) {
                    EditTextDialog.this.cancelListener.onClick(v);
                }
                EditTextDialog.this.reset();
                EditTextDialog.this.setActive(false);
            }
        });
        this.saveButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                EditTextDialog.this.onConfirm(v);
            }
        });
        this.tickView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                EditTextDialog.this.onConfirm(v);
            }
        });
        // Splits duration into hours and minutes for a 24-hour picker. For example 5,400,000 ms
        // gives 1 hour, and 5,400,000 - 3,600,000 = 1,800,000 ms gives 30 minutes.
        this.timingButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                new TimePickerDialog(EditTextDialog.this.activity,
						AlertDialog.THEME_HOLO_LIGHT,
                        new TimeSetListener(EditTextDialog.this),
                        (int)TimeUnit.MILLISECONDS.toHours(EditTextDialog.this.duration),
                        (int)TimeUnit.MILLISECONDS.toMinutes(
                                EditTextDialog.this.duration-TimeUnit.HOURS.toMillis(
                                        TimeUnit.MILLISECONDS.toHours(EditTextDialog.this.duration))),
                        true).show();
            }
        });
        this.footButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                EditTextDialog.this.setCurrentWayType(Way.WTYPE.foot);
            }
        });
        this.carButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                EditTextDialog.this.setCurrentWayType(Way.WTYPE.car);
            }
        });
        this.busButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                EditTextDialog.this.setCurrentWayType(Way.WTYPE.bus);
            }
        });
        // Starts hidden and cleared; activity is assigned only after this call.
        this.reset();
        if (context instanceof AGActionBarActivity) {
            this.activity=(AGActionBarActivity)context;
    	}    
    }

    /**
     * An empty field falls back to the hint, which may be the default text or a POI, tracker or
     * coordinate hint set by accept().
     */
    public void onConfirm(View v) {
    	this.text = this.editText.getText().toString();
    	if (this.text.isEmpty() && this.editText.getHint()!=null) {
    		this.text = this.editText.getHint().toString();
    	}
        // With action 10 or 11, confirmation is refused until a POI is set or the coordinates are
        // not both -1.
        if ((this.currentAction==10 || this.currentAction==11) 
        		&& this.poi==null 
                && this.lat==-1L
                && this.lng==-1L) {
        	// a point has to be chosen first
        	if (activity!=null) {
        		activity.showInfoDialog(
        				1000L, 
        				activity.getString(R.string.planning_tool_select_point_tip));
        	}
        	return;
        }

        // confirmListener must be set before any confirm, since it is called without a null check.
        confirmListener.onClick(v);
        // reset() runs after the listener, so the listener must read the getters before it
        // returns.
        reset();
        this.setActive(false);
    }

    public Way.WTYPE getCurrentWayType() {
        return currentWayType;
    }

    public long getDuration() {
        return duration;
    }

    public double getLat()
    {
    	return this.lat;
    }
    public double getLng()
    {
    	return this.lng;
    }

    public PoiItem getPoi() {
        return poi;
    }

    public String getText() {
        return text;
    }

    public void show4(String title) {
        this.setActive(true);
    	this.hint = title;
        this.inputLayout.setHint(title);
        setVisibility(VISIBLE);

        // Keyboard and back-key handling apply only while the text frame is shown, and they need
        // activity to be non-null.
        if(this.textFrame.getVisibility() == VISIBLE) {
            this.editText.setFocusable(true);
            this.editText.requestFocus();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, 0);

            // A back key release cancels only when a cancelListener is set; otherwise the key is
            // passed on.
            this.editText.setOnKeyListener(new OnKeyListener() {
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if(event.getAction() == KeyEvent.ACTION_UP  &&
                            keyCode == KeyEvent.KEYCODE_BACK &&
                            EditTextDialog.this.getVisibility() == VISIBLE) {
                        if(EditTextDialog.this.cancelListener != null  &&
                                EditTextDialog.this.cancelButton != null) {
                            EditTextDialog.this.cancelListener.onClick(EditTextDialog.this.cancelButton);
                            EditTextDialog.this.reset();
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On API levels above 5, a first back press confirms the input instead of cancelling it.
        if(Integer.parseInt(Build.VERSION.SDK) > 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 ) {
            this.onConfirm(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Reads the same keys that onSaveInstanceState writes.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle)state;

            boolean v = (bundle.getBoolean("visibility"));
            this.setVisibility( (v==true) ? VISIBLE : GONE);
            this.setLat(bundle.getDouble("lat"));
            this.setLng(bundle.getDouble("lng"));
			this.setPoi(AppData.getInstance().getPoiById(bundle.getString("poiId")));
            this.setDuration(bundle.getLong("duration"));

            String txt = bundle.getString("txtthint");
			this.hint = txt;
            if(txt!=null) {
                this.inputLayout.setHint(txt);
            }

            txt = bundle.getString("defaultText");
            this.defaultText = txt;
            if(txt != null) {
                this.editText.setHint(txt);
            }

            // setText fires the TextWatcher, so a POI search can run again during restore.
            this.setText(bundle.getString("txt"));

            // Unwraps the parent's own state, because super expects the state it saved itself.
            state = bundle.getParcelable("superState");
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();

        bundle.putParcelable("superState", super.onSaveInstanceState());
        // The POI is saved by id only, and only when one is set.
        bundle.putBoolean("visibility", getVisibility() == VISIBLE);

        double d = this.getLat();
        bundle.putDouble("lat", d);
        d = this.getLng();
        bundle.putDouble("lng", d);
		if(this.getPoi() != null)
            bundle.putString("poiId", this.getPoi().getId());
        long l = this.getDuration();
        bundle.putLong("duration", l);

        if (this.hint!=null) {
			bundle.putString("txtthint", this.hint);
        }

        if(this.defaultText != null) {
            bundle.putString("defaultText", this.defaultText);
        }

        // Stores the live field text, not the text captured at the last confirm.
        bundle.putString("txt", this.editText.getText().toString());

        return bundle;
    }

    public void setActive(boolean a) {
        this.active = a;
    }

    /**
     * Clears all three selections and then selects the matching button; the argument must be
     * non-null because equals is called on it.
     */
    public void setCurrentWayType(Way.WTYPE currentWayType) {
        this.currentWayType = currentWayType;
        this.footButton.setSelected(false);
        this.carButton.setSelected(false);
        this.busButton.setSelected(false);
        if (currentWayType.equals(Way.WTYPE.foot)) {
            this.footButton.setSelected(true);
        } else if (currentWayType.equals(Way.WTYPE.car)) {
            this.carButton.setSelected(true);
        } else if (currentWayType.equals(Way.WTYPE.bus)) {
            this.busButton.setSelected(true);
        }
    }

    public void setDefaultText(String defaultText) {
        this.defaultText = defaultText;
        this.editText.setHint(defaultText);
    }

    public void setDuration(long duration) {
        this.duration = duration;
        // Keeps the on-screen label in step with the stored milliseconds.
        this.durationText.setText( GeneralUtils.formatDuration(duration) );
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setPinMarker(boolean value) {
        this.pinMarker = value;;
    }

    /**
     * Affects the map only inside a FastMapActivity. Action 10 registers the selector, centres the
     * map on the current lat/lng and draws the marker there, so set the coordinates first; action
     * 11 only registers the selector.
     */
    public void setCurrentAction(int action) {
        this.currentAction=action;
        if (activity instanceof FastMapActivity) {
        
            if (this.currentAction==10) {
            	AppData.getInstance().setPositionSelector(this);
            	((FastMapActivity)activity).mapView.setMapCenter(new LatLng(this.lat, this.lng));
            	showMarker();
            } else
            if (this.currentAction==11) {
            	AppData.getInstance().setPositionSelector(this);
            }
        }    
    }

    public void setPoi(PoiItem poi) {
        this.poi = poi;
    }

    public void setPoiSearch(boolean poiSearch) {
        this.poiSearch = poiSearch;
    }

    /**
     * Sets both the stored text and the field, which fires the TextWatcher.
     */
    public void setText(String text) {
    	this.text = text;
        this.editText.setText(text);
    }

    public void setTextEditVisible(boolean v) {
        this.textFrame.setVisibility( (v==true) ? VISIBLE : GONE );
    }

    public void setTimingButtonText(String text) {
        this.timingButton.setText(text);
    }

    public void setTimingButtonVisible(boolean v) {
        this.timingButton.setVisibility( (v==true) ? VISIBLE : GONE );
    }

    public void setWayTypesVisible(boolean v) {
        this.footButton.setVisibility( (v==true) ? VISIBLE : GONE );
        this.carButton.setVisibility( (v==true) ? VISIBLE : GONE );
        this.busButton.setVisibility( (v==true) ? VISIBLE : GONE );
    }

}
