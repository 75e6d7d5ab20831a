/*
 * Adds an item click callback that takes the clicked view and a string.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.View;

public interface ItemClickCallback extends ViewTextCallback {
    void onItemClick(View view, String s);
}
