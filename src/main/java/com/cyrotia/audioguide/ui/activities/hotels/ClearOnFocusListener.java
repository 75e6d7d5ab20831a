/*
 * Clears a search field when it gains focus, but only under the conditions checked in
 * onFocusChange.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.View;
import android.widget.EditText;

import com.cyrotia.audioguide.data.AppData;

public class ClearOnFocusListener implements View.OnFocusChangeListener {
    public final EditText editText;

    public ClearOnFocusListener(HotelInfoServicesActivity hotelInfoServicesActivity, EditText editText) {
        this.editText = editText;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // The field is emptied when AppData's clear-search flag is set or when it still holds the
        // literal text "NAME"; losing focus never changes it.
        if (hasFocus && (AppData.getInstance().isClearSearch() || editText.getText().toString().equals("NAME"))) {
            editText.setText("");
        }
    }
}
