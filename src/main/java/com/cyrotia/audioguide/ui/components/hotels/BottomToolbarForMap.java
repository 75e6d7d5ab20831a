/*
 * A map toolbar of five labelled buttons (routes, route calculation, services, favorites, help)
 * whose padding is tuned in the constructor. The horizontal padding starts from a dimension and is
 * swapped when the destination has no routes. It is then scaled and applied to all five buttons
 * according to AGActionBarActivity.screenSizeClass and the orientation. The constructor reads
 * AppData's destination and AppPreferences, so both must be ready before the view is inflated.
 */
package com.cyrotia.audioguide.ui.components.hotels;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import app.prefs.AppPreferences;

public class BottomToolbarForMap extends LinearLayout {


    public BottomToolbarForMap(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.bottom_toolbar_for_map, this);

        LinearLayout btbRoutesLL = (LinearLayout) findViewById(R.id.bottom_toolbar_routes_LL);
        LinearLayout btbCalcRouteLL = (LinearLayout) findViewById(R.id.bottom_toolbar_calc_route_LL);
        LinearLayout btbServicesLL = (LinearLayout) findViewById(R.id.bottom_toolbar_services_LL);
        LinearLayout btbFavoritesLL = (LinearLayout) findViewById(R.id.bottom_toolbar_favorites_LL);
        LinearLayout btbHelpLL = (LinearLayout) findViewById(R.id.bottom_toolbar_help_LL);

        Resources r = getResources();
        // leftRP is used for both left and right padding, and topBP for the bottom; in size
        // classes 1 and 2 topBP is also the top padding.
        int leftRP = (int) r.getDimension(R.dimen.map_btb_left_right_pad);

        int topBP = (int) r.getDimension(R.dimen.map_btb_top_bottom_pad);

        // Without routes the routes button is hidden, and the alternate horizontal padding becomes
        // the base for the scaling below.
        if (AppData.getInstance().getDestination().getRoutes().isEmpty()) {
            leftRP = (int) r.getDimension(R.dimen.map_btb_left_right_pad_2);
            btbRoutesLL.setVisibility(GONE);
        }

        int orientation = getResources().getConfiguration().orientation;

        // Size class 0 takes its top padding from the text-left dimension instead of topBP, in
        // both orientations.
        if (AGActionBarActivity.screenSizeClass == 0) {
            String language = AppPreferences.instance.getCurrentLanguage();

            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                int textLeftPadding = (int) r.getDimension(R.dimen.map_btb_text_left_pad);
                
                // Dividing by 1.0 leaves the value as it was, so portrait keeps the base padding.
                leftRP = (int) ((float) leftRP / (float) 1.0);

                btbRoutesLL.setPadding(leftRP, textLeftPadding, leftRP, topBP);
                btbCalcRouteLL.setPadding(leftRP, textLeftPadding, leftRP, topBP);
                btbServicesLL.setPadding(leftRP, textLeftPadding, leftRP, topBP);
                btbFavoritesLL.setPadding(leftRP, textLeftPadding, leftRP, topBP);
                btbHelpLL.setPadding(leftRP, textLeftPadding, leftRP, topBP);

                // Russian in portrait shrinks all five labels to 10 sp; the language must not be
                // null here.
                if (language.toLowerCase().equals("ru")) {
                    TextView btbRoutesTV = (TextView) findViewById(R.id.bottom_toolbar_routes_TV);
                    TextView btbCalcRouteTV = (TextView) findViewById(R.id.bottom_toolbar_calc_route_TV);
                    TextView btbServicesLTV = (TextView) findViewById(R.id.bottom_toolbar_services_TV);
                    TextView btbFavoritesTV = (TextView) findViewById(R.id.bottom_toolbar_favorites_TV);
                    TextView btbHelpTV = (TextView) findViewById(R.id.bottom_toolbar_help_TV);

                    btbRoutesTV.setTextSize(10);
                    btbCalcRouteTV.setTextSize(10);
                    btbServicesLTV.setTextSize(10);
                    btbFavoritesTV.setTextSize(10);
                    btbHelpTV.setTextSize(10);
                }
            } else {
                int textLeftPadding = (int) r.getDimension(R.dimen.map_btb_text_left_pad);

                // Landscape widens the padding 2.6 times, truncated: 10 px becomes 26, and 7 px
                // becomes 18 (from 18.2).
                leftRP = (int) ((float) leftRP * (float) 2.6);

                btbRoutesLL.setPadding(leftRP, textLeftPadding, leftRP, topBP);
                btbCalcRouteLL.setPadding(leftRP, textLeftPadding, leftRP, topBP);
                btbServicesLL.setPadding(leftRP, textLeftPadding, leftRP, topBP);
                btbFavoritesLL.setPadding(leftRP, textLeftPadding, leftRP, topBP);
                btbHelpLL.setPadding(leftRP, textLeftPadding, leftRP, topBP);
            }
        }

        // Each branch tests a different size class, so at most one runs. Portrait in classes 1 and
        // 2 keeps the layout's own padding, and other classes change nothing.
        if (AGActionBarActivity.screenSizeClass == 1) {
            if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                leftRP = (int) ((float) leftRP * (float) 2.6);
                btbRoutesLL.setPadding(leftRP, topBP, leftRP, topBP);
                btbCalcRouteLL.setPadding(leftRP, topBP, leftRP, topBP);
                btbServicesLL.setPadding(leftRP, topBP, leftRP, topBP);
                btbFavoritesLL.setPadding(leftRP, topBP, leftRP, topBP);
                btbHelpLL.setPadding(leftRP, topBP, leftRP, topBP);
            }
        }

        if (AGActionBarActivity.screenSizeClass == 2) {
            if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                // Class 2 landscape doubles the padding instead, so 10 px becomes 20.
                leftRP = (int) ((float) leftRP * (float) 2);
                btbRoutesLL.setPadding(leftRP, topBP, leftRP, topBP);
                btbCalcRouteLL.setPadding(leftRP, topBP, leftRP, topBP);
                btbServicesLL.setPadding(leftRP, topBP, leftRP, topBP);
                btbFavoritesLL.setPadding(leftRP, topBP, leftRP, topBP);
                btbHelpLL.setPadding(leftRP, topBP, leftRP, topBP);
            }
        }
    }

}
