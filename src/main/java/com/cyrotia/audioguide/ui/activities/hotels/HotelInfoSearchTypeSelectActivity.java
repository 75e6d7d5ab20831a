/*
 * Lets the user type a search word, pick a search scope and open the results grid. onCreate reads
 * the nodeId field from the launching intent and decides which scope options appear and which is
 * pre-checked. If there is no node, only the global option remains. If the node is itself the
 * destination or hotel root, the node option is hidden. searchPois runs from the keyboard's search
 * action or from a view click. It checks the input length, hides the keyboard and passes the word,
 * plus the node id for the chosen scope, to HotelInfoSearchItemsGridActivity.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.sqllite.GlobalSearchHelper;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.mtg.model.hotel.Node;

import app.ui.handlers.IconProvider;
import app.ui.handlers.ShowOnMapListener;
import app.prefs.AppPreferences;

import java.util.ArrayList;

/**
 * showOnMap is an empty handler for ShowOnMapListener; getIcon supplies the screen background for
 * IconProvider.
 */
public class HotelInfoSearchTypeSelectActivity extends AGActionBarActivity implements ShowOnMapListener, IconProvider {
    public EditText searchInput;
    public RadioButton nodeRadio, cityRadio, globalRadio;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isCityNode = false;
        featureFlag = false;
        setContentView(R.layout.search_type_select);
        displayMetrics = getResources().getDisplayMetrics();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String activityTitle = getIntent().getExtras().getString("activityTitle");
            nodeId = getIntent().getExtras().getString("nodeId");
            String search_word = getIntent().getExtras().getString("search_word");
        }

        nodeRadio = findViewById(R.id.node);
        cityRadio = findViewById(R.id.city);
        globalRadio = findViewById(R.id.global);

        searchInput = (EditText) findViewById(R.id.simpleSearchView);
        // Returning true for IME_ACTION_SEARCH consumes the search key and runs searchPois with a
        // null view; any other action returns false and keeps the default handling.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchPois(null);
                    return true;
                }
                return false;
            }
        });
        searchInput.requestFocus();

        // With no node there is nothing to narrow the search to, so only the global option stays
        // visible and it is pre-checked.
        if (nodeId == null) {
            nodeRadio.setVisibility(View.GONE);
            cityRadio.setVisibility(View.GONE);
            globalRadio.setChecked(true);
        } else {
            // A city item labels the second option with the current destination's city name;
            // otherwise the label is the hotel's name. In both cases the node option is hidden
            // when the node equals that root, because both options would search the same place. If
            // there is no hotel info, the label and visibility are left as the layout defines
            // them.
            if (GlobalSearchHelper.isCityItem(nodeId)) {
                Node destNode = AppData.getInstance().getNodeById(AppPreferences.instance.getDestinationIdOrEmpty());
                cityRadio.setText(AppData.getInstance().getCityInfoById(AppPreferences.instance.getDestinationIdOrEmpty()).getName());
                if (destNode != null && destNode.getId().equals(nodeId))
                    nodeRadio.setVisibility(View.GONE);
            } else {
                if (AppData.getInstance().getHotelInfo() != null) {
                    Node hotelNode = AppData.getInstance().getNodeById(AppData.getInstance().getHotelInfo().getRootNodeId());
                    cityRadio.setText(AppData.getInstance().getHotelInfo().getName());
                    if (hotelNode != null && hotelNode.getId().equals(nodeId))
                        nodeRadio.setVisibility(View.GONE);
                }
            }
            // The pre-checked option is the narrowest one still visible: the node if it is shown,
            // otherwise the city or hotel option.
            if (nodeRadio.getVisibility() == View.VISIBLE) {
                nodeRadio.setChecked(true);
            } else {
                cityRadio.setChecked(true);
            }
        }
        String activityTitle = getResources().getString(R.string.global_search);
        setToolbarTitle(activityTitle == null ? "" : activityTitle);
    }

    public void searchPois(View v) {
        EditText searchInput = (EditText) findViewById(R.id.simpleSearchView);
        String search = searchInput.getText().toString().trim();
        // The word is trimmed before the length check. For example, "  ab " becomes "ab" (length
        // 2), so a toast appears and no search starts; "abc" passes.
        if (search.length() < 3) {
            Toast.makeText(this, getString(R.string.search_too_short), Toast.LENGTH_LONG).show();
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // hideSoftInputFromWindow needs a window token, so when nothing has focus a new,
        // unattached View is used in place of a focused one.
        View v1 = getCurrentFocus();
        if (v1 == null)
            v1 = new View(this);
        imm.hideSoftInputFromWindow(v1.getWindowToken(), 0);
        if (searchInput != null)
            searchInput.clearFocus();

        // The chosen scope: the node itself, its city or hotel root, or none for a global search.
        Intent intent = new Intent(this, HotelInfoSearchItemsGridActivity.class);
        intent.putExtra("search_word", search);
        // When the global option is checked, no nodeId extra is added, so the grid receives only
        // the search word.
        if (nodeRadio.isChecked()) {
            intent.putExtra("nodeId", nodeId);
        } else if (cityRadio.isChecked()) {
            // The city option resolves to the destination id for city items, or when there is no
            // hotel info. Otherwise it resolves to the hotel's root node id. These are the same
            // sources that gave the option its label in onCreate.
            intent.putExtra("nodeId", GlobalSearchHelper.isCityItem(nodeId) || AppData.getInstance().getHotelInfo() == null
                    ? AppPreferences.instance.getDestinationIdOrEmpty() : AppData.getInstance().getHotelInfo().getRootNodeId());
        }
        startActivity(intent);
        overridePendingTransition(R.anim.move_in, R.anim.move_out);
    }

    @Override
    public void showOnMap(View v) {
    }

    public HotelInfoSearchTypeSelectActivity() {
        new ArrayList<>();
    }

    @Override
    public Drawable getIcon() {
        Drawable d = null;
        // The background is loaded only when showBackground is set; otherwise, or when decoding
        // runs out of memory, null is returned.
        if (showBackground) {

            try {
                d = getResources().getDrawable(R.drawable.journal_background);
            } catch (OutOfMemoryError e) {
                // without enough memory the screen goes without a background
            }
        }
        return d;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.move_back_in, R.anim.move_back_out);
    }

    /**
     * With a null view, a fresh View is passed, which has no window and so cannot receive the
     * keyboard.
     */
    public void showKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (v == null)
            v = new View(this);
        imm.showSoftInput(v, 0);
    }
}
