/*
 * Callback reporting the label chosen for a given view.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.View;

public interface ViewTextCallback {
    void onValueChosen(View view, String label);
}
