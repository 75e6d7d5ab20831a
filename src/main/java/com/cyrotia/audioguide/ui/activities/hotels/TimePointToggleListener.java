package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.View;
import android.widget.ImageView;

import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import java.util.ListIterator;

/**
 * Listener for click on a time point
 * it marks the time point as selected / deselected if tap is possible
 */
public class TimePointToggleListener implements View.OnClickListener {

    public final HotelInfoSelfProtectionPillEditActivity activity;
    public final ImageView indicator;
    public final int index;

    public TimePointToggleListener(final HotelInfoSelfProtectionPillEditActivity activity,
                                   int index, final ImageView indicator) {
        this.activity = activity;
        this.index = index;
        this.indicator = indicator;
    }

    @Override
    public void onClick(View view) {
        // The indicator's visibility before the tap decides between select and deselect; only
        // selecting is capped.
        boolean indicatorVisible = indicator.getVisibility() != View.GONE;
        if (!indicatorVisible) {
            // at most 12 time points can be selected
            if (activity.state.times.size() + 1 > 12) {
                AGActionBarActivity.showToast("Too many time points");
                // Returns before touching the list, so the indicator and the stored time points
                // stay in step.
                return;
            }
            indicator.setVisibility(View.VISIBLE);
        } else {
            indicator.setVisibility(View.GONE);
        }

        int period = activity.selectedPeriod;
        String time = activity.firstPeriodTimes.get(index);
        // Period 2 reads the same index from secondPeriodTimes; any other period uses
        // firstPeriodTimes.
        if (period == 2) {
            time = activity.secondPeriodTimes.get(index);
        }

        // removes the time point if it is selected, adds it otherwise
        boolean found = false;
        // Only the first matching entry is removed, so a duplicated time would leave one copy.
        ListIterator<String> iterator = activity.state.times.listIterator();
        while (iterator.hasNext()) {
            if (iterator.next().equals(time)) {
                iterator.remove();
                found = true;
                break;
            }
        }
        if (!found) {
            activity.state.times.add(time);
        }
        activity.refreshTimeViews();
    }
}
