package com.cyrotia.audioguide.ui.activities.hotels;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.FilterWrapper;

/**
 * Watches the services screen's POI search field: once it is emptied, the search word stored for
 * the node's filter (set by searchPois) is cleared too.
 */
public class SearchTextWatcher implements TextWatcher {
    public final HotelInfoServicesActivity activity;
    public final EditText editText;

    public SearchTextWatcher(HotelInfoServicesActivity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (!editText.getText().toString().trim().isEmpty() || activity.node == null
                || AppData.getInstance().getMapOfNodeFilters() == null) {
            return;
        }
        FilterWrapper filter = AppData.getInstance().getMapOfNodeFilters().get(activity.node.getId());
        if (filter != null) {
            filter.setSearchWord("");
        }
    }
}
