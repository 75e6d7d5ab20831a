/*
 * Shows the name of either a user favorite POI or a route point and lets the user rename it in
 * place. showUserPoi and showRoutePoint store the item being edited in the shared AppData
 * singleton and fill both the label and the edit field. setEditMode swaps between the two and
 * opens or closes the soft keyboard. The tick button reads that shared state back to decide what
 * to save, so a show method must run before it, and reset clears both slots. The menu button
 * toggles a menu over a blackout layer, and tapping the blackout closes it.
 */
package com.cyrotia.audioguide.ui.components.hotels;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.mtg.model.mobile.favorites.Point;

import app.guide.PoiItem;

import java.util.HashMap;

public class EditPanel extends LinearLayout {

    public LinearLayout menuLayout;
    public LinearLayout blackout;
    public EditText editText;
    public TextView editTextView;
    public ImageButton menuButton;
    public ImageButton menuTick;

    public void showUserPoi(PoiItem selectedPoi) {
        // Only the user-POI slot is set here, so a route point edited earlier stays in AppData;
        // the tick handler checks the user POI first, so this POI takes precedence.
        AppData.getInstance().setEditedUserPoi(selectedPoi);
        editText.setText(selectedPoi.getTitle());
        editTextView.setText(selectedPoi.getTitle());
        setVisibility(View.VISIBLE);
    }

    public void addMenuItem(int iconResource, int title, OnClickListener listener) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The row is inflated without a parent, so it is attached only by the addView call below,
        // after any items added earlier.
        View item = inflater.inflate(R.layout.poi_edit_panel_menu_item, null);
        ImageView icon = item.findViewById(R.id.image);
        TextView tv = item.findViewById(R.id.text);
        tv.setText(title);
        icon.setImageResource(iconResource);
        item.setOnClickListener(listener);
        menuLayout.addView(item);
    }

    public EditPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        new HashMap<>();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.edit_panel, this);
        // In the layout editor preview no views are looked up and no listeners are attached, so
        // the public view fields stay null there.
        if (!isInEditMode()) {
            blackout = findViewById(R.id.blackout);
            blackout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideMenu();
                }
            });

            editText = findViewById(R.id.editPanelEditText);
            editTextView = findViewById(R.id.editPanelEditTextView);
            menuLayout = findViewById(R.id.menuLayout);
            menuButton = (ImageButton) findViewById(R.id.menuButton);
            menuButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(menuLayout.getVisibility() == VISIBLE) {
                        hideMenu();
                    } else {
                        blackout.setVisibility(VISIBLE);
                        menuLayout.setVisibility(VISIBLE);
                    }
                }
            });
            menuTick = (ImageButton) findViewById(R.id.menuTick);
            menuTick.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // no edited user poi while a route point is being edited
                    PoiItem editedPoi = AppData.getInstance().getEditedUserPoi();
                    String editedPoiId = editedPoi != null ? editedPoi.getId() : null;
                    // The POI is looked up again by id among the stored favorites; if it is no
                    // longer there, poi is null and the route-point branch runs instead.
                    PoiItem poi = editedPoi != null ? FavoritesHelper.getUserFavorite(editedPoiId) : null;
                    if(poi != null){
                        // Blank or whitespace-only input falls back to the default label, so "   "
                        // is saved as that label rather than as spaces; any other input is kept
                        // untrimmed.
                        if (editText.getText().toString().trim().isEmpty()){
                            poi.poi.setTitle(getResources().getString(R.string.user_poi_default_label));
                        } else {
                            poi.poi.setTitle(editText.getText() + "");
                        }
                        editTextView.setText(poi.getTitle());
                        FavoritesHelper.saveFavoritePoi(poi);
                        // Reloads the stored favorite so that the shared slot holds the version
                        // just saved rather than the object from before the edit.
                        AppData.getInstance().setEditedUserPoi(FavoritesHelper.getUserFavorite(editedPoiId));
                        setEditMode(false);
                        // Asks the host activity to confirm a base point only when no distance POI
                        // is set yet; the cast requires the panel to be hosted in FastMapActivity.
                        if(AppData.getInstance().getDistancePoi() == null)
                            ((FastMapActivity)getContext()).confirmSetBasePoint(poi);
                    } else {
                        Point routePoint = AppData.getInstance().getEditedRoutePoint();
                        if(routePoint != null){
                            routePoint.setName(editText.getText().toString().trim().isEmpty()?getResources().getString(R.string.user_poi_default_label):(editText.getText()+""));
                            editTextView.setText(routePoint.getName());
                            // Saves the whole edited user route held in AppData, not the point on
                            // its own.
                            FavoritesHelper.addFavoriteRoute(AppData.getInstance().getEditedUserRoute());
                            setEditMode(false);
                        }
                    }
                    ((FastMapActivity)getContext()).refreshPois();
                }
            });
        }
    }
    public void setEditMode(boolean isEdit){
        editText.setVisibility(isEdit?VISIBLE:GONE);
        editTextView.setVisibility(isEdit?GONE:VISIBLE);
        menuButton.setVisibility(isEdit?GONE:VISIBLE);
        menuTick.setVisibility(isEdit?VISIBLE:GONE);
        if(isEdit) {
            // Clears the default label so the user starts from an empty field; the tick handler
            // puts the label back if the field is still blank.
            if(editText.getText().toString().equals(getResources().getString(R.string.user_poi_default_label)))
                editText.setText("");
            editText.setFocusable(true);
            editText.requestFocusFromTouch();
            editText.requestFocus();
            InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, 0);
        } else {
            InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
    public void reset() {
        // Clearing both shared slots means a later tick press finds nothing to save until a show
        // method runs again.
        AppData.getInstance().setEditedRoutePoint(null);
        AppData.getInstance().setEditedUserPoi(null);
        setVisibility(View.GONE);
    }
    public void hideMenu(){
        blackout.setVisibility(GONE);
        menuLayout.setVisibility(GONE);
    }
    public void showRoutePoint(Point selectedPoi) {
        if(selectedPoi == null) return;
        // Clears the user-POI slot, because the tick handler would otherwise save that favorite
        // instead of this route point.
        AppData.getInstance().setEditedUserPoi(null);
        AppData.getInstance().setEditedRoutePoint(selectedPoi);
        editText.setText(selectedPoi.getName());
        editTextView.setText(selectedPoi.getName());
        setVisibility(VISIBLE);
    }
}
