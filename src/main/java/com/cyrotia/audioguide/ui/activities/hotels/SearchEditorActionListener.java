/*
 * Editor-action listener that starts a point-of-interest search on the given
 * HotelInfoServicesActivity when the keyboard's search action is pressed, passing the edited
 * TextView along.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public class SearchEditorActionListener implements TextView.OnEditorActionListener {
    public final HotelInfoServicesActivity activity;

    public SearchEditorActionListener(HotelInfoServicesActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning true marks the search action as handled, while any other action returns false
        // so the default handling for that action proceeds.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            activity.searchPois(v);
            return true;
        }
        return false;
    }
}
