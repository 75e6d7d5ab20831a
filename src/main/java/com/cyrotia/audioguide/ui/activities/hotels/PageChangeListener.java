package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.cyrotia.audioguide.nuremberg.R;

/**
 * Shows the previous and next arrows of the help pager opened from the menu, except on the first
 * and the last page.
 */
public class PageChangeListener implements ViewPager.OnPageChangeListener {
    public final HotelInfoIntroActivity activity;

    public PageChangeListener(HotelInfoIntroActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        View prev = activity.findViewById(R.id.page_prev);
        View next = activity.findViewById(R.id.page_next);
        if (prev != null) {
            prev.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        }
        if (next != null) {
            next.setVisibility(position == activity.pagerAdapter.getCount() - 1 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
