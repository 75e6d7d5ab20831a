package com.cyrotia.audioguide.ui.activities.hotels;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import java.util.Date;

import app.task.SearchWordTask;

public class RouteSearchTextWatcher implements TextWatcher {
    public final HotelInfoRouteActivity activity;

    public RouteSearchTextWatcher(HotelInfoRouteActivity hotelInfoRouteActivity) {
        this.activity = hotelInfoRouteActivity;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Whitespace-only text counts as empty and hides the clear button.
        if (this.activity.filterViews.searchText.getText().toString().trim().isEmpty()) {
            this.activity.filterViews.clearIcon.setVisibility(View.GONE);
        } else {
            this.activity.filterViews.clearIcon.setVisibility(View.VISIBLE);
        }
        // startTime always moves to the time of the latest edit. A new SearchWordTask starts only
        // when startTime was 0 before this edit; otherwise the edit only updates the time.
        long time = new Date().getTime();
        long previousStartTime = this.activity.clickState.startTime;
        this.activity.clickState.startTime = time;
        if (previousStartTime == 0) {
            new SearchWordTask(this.activity.clickState, this.activity.nodeId,
                    this.activity.filterViews.searchText.getText()).execute();
        }
    }
}
