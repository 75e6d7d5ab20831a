/*
 * Touch listener that, on ACTION_DOWN, builds and shows a centred popup menu for the route screen.
 * The menu holds one item whose icon shows the speech-always setting, and RouteItemClickListener
 * handles clicks on it.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.MotionEvent;
import android.view.View;

import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import app.prefs.AppPreferences;

import app.filter.HotelPopupMenu;

public class RouteMenuTouchListener implements View.OnTouchListener {

    public final HotelInfoRouteActivity activity;

    public RouteMenuTouchListener(HotelInfoRouteActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        view.startAnimation(AGActionBarActivity.clickAnimation);       
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            // Item size grows with the size class. For example, size class 2 gives 40+20*2 = 80
            // for both height and width.
            final int menuItemHeight = 40+20*activity.sizeClass;
            final int menuItemWidth = 40+20*activity.sizeClass;
            // A new menu is built on each press and stored in activity.settingsDialog, replacing
            // any earlier one.
            activity.settingsDialog = new HotelPopupMenu(activity, activity.sizeClass, false, R.layout.map_hotels_popup_menu, null);
            final boolean speechAlways = AppPreferences.instance.isSpeechAlways();
            // The checked or unchecked box icon reflects the preference at the moment the menu
            // opens.
            activity.settingsDialog.addStringItem(1, R.string.notify_poi, speechAlways?R.drawable.box_checked_128_white:R.drawable.box_unchecked_128_white, menuItemHeight, menuItemWidth, R.color.color_blue_popup_menu_transparent_2);
            activity.settingsDialog.itemClickListener = new RouteItemClickListener(activity);
            activity.settingsDialog.showCentered(view, activity.sizeClass, activity.getResources().getConfiguration().orientation, R.color.color_blue_popup_menu_transparent_2);
        }
        // Returning false leaves the touch unconsumed, and the animation plays on every event.
        return false;
    }

}
