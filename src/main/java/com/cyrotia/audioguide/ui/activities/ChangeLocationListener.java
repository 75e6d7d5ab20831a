/*
 * Click handler for a poi's "change location" menu item. It closes the edit panel menu, shows a
 * one-second tip, and installs a PositionSelectorCallback in AppData as the position selector, so
 * the next picked map point moves the given poi.
 */
package com.cyrotia.audioguide.ui.activities;

import android.view.View;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.nuremberg.R;

import app.guide.PoiItem;

public class ChangeLocationListener implements View.OnClickListener {

    public final PoiItem poi;
    public final RouteActivity routeActivity;

    public ChangeLocationListener(RouteActivity routeActivity, PoiItem poi) {
        this.routeActivity = routeActivity;
        this.poi = poi;
    }

    @Override
    public void onClick(View v) {
        routeActivity.editPanel.hideMenu();
        routeActivity.showInfoDialog(1000L, routeActivity.getString(R.string.planning_tool_select_point_tip));
        AppData.getInstance().setPositionSelector(new PositionSelectorCallback(this));
    }
}
