/*
 * Shows the app preferences in a layout chosen by screen size. Extra-large screens get headers
 * from pref_headers, and CommonPreferenceFragment is the only fragment accepted. Other screens get
 * one list, built in onPostCreate from pref_general, followed by a titled category and then
 * pref_common_hotelled.
 */
package com.cyrotia.audioguide.ui.activities;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;

import com.cyrotia.audioguide.nuremberg.R;

import java.util.List;

public class SettingsActivity extends PreferenceActivity {

	@TargetApi(11)
	public static class CommonPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle onSaveInstanceState) {
            super.onCreate(onSaveInstanceState);
            addPreferencesFromResource(R.xml.pref_common_hotelled);
        }
    }
	
    @Override
    public boolean isValidFragment(String fragmentName) {
        // Any fragment name other than CommonPreferenceFragment returns false, so
        // PreferenceActivity refuses to load it.
        return CommonPreferenceFragment.class.getName().equals(fragmentName);
    }

    @Override
    public boolean onIsMultiPane() {
        return isXLargeScreen(this);
    }

    @TargetApi(11)
    @Override
    public void onBuildHeaders(List<Header> target) {
        // Smaller screens get no headers, which leaves the single list built in onPostCreate.
        if (isXLargeScreen(this)) {
            loadHeadersFromResource(R.xml.pref_headers, target);
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (!isXLargeScreen(this)) {
            new PreferenceCategory(this);
            addPreferencesFromResource(R.xml.pref_general);
            // The titled category is added before pref_common_hotelled is appended, so those
            // preferences follow its heading.
            PreferenceCategory categoryNuernberg = new PreferenceCategory(this);
            categoryNuernberg.setTitle(R.string.pref_common);
            getPreferenceScreen().addPreference(categoryNuernberg);
            addPreferencesFromResource(R.xml.pref_common_hotelled);
        }
    }

    public static boolean isXLargeScreen(Context context) {
        // The size bits are masked and compared at or above XLARGE, so a large screen fails the
        // test and an xlarge screen passes.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }
}
