package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.View;

import com.cyrotia.audioguide.nuremberg.R;

import app.filter.HotelPopupMenu;
import app.filter.MenuItem2;
import app.prefs.AppPreferences;

/**
 * Settings menu handler. Only item 1, the always-speak toggle, acts, and every item id is reported
 * as handled.
 */
public class RouteItemClickListener implements HotelPopupMenu.ItemClickListener {
   public final HotelInfoRouteActivity activity;

   public RouteItemClickListener(HotelInfoRouteActivity hotelInfoRouteActivity) {
		this.activity = hotelInfoRouteActivity;
   }

   @Override
   public boolean onItemClick2(MenuItem2 menuItem2, View view) {
	  switch (menuItem2.itemId) {
	  	case 1:
	  		boolean isSpeechAlways = AppPreferences.instance.isSpeechAlways();
	  		AppPreferences.instance.setSpeechAlways(!isSpeechAlways);
	  		// The icon shows the new value. A previously enabled setting is now off, so it gets
	  		// the unchecked box.
	  		if (isSpeechAlways) {
	  			this.activity.settingsDialog.setItemIcon(1, R.drawable.box_unchecked_128_white);
	  		} else {
	  			this.activity.settingsDialog.setItemIcon(1, R.drawable.box_checked_128_white);
	  		}
	  		this.activity.settingsDialog.adapter.notifyDataSetChanged();
	  		// Setting the adapter again after the notify forces the grid to redraw.
	  		this.activity.settingsDialog.gridView.setAdapter(this.activity.settingsDialog.adapter);
	  		break;
	  }
	  return true;
   }
}
