/*
 * Dialog preference that, when its positive button is pressed, writes a fixed set of default
 * values back into the shared app preferences and then closes the settings screen. Any other
 * button only gets the base dialog handling.
 */
package com.cyrotia.audioguide.ui.components;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;


import app.prefs.AppPreferences;

import com.cyrotia.audioguide.ui.activities.SettingsActivity;

public class ResetDialogPreference extends DialogPreference {

    /**
     * Kept from the constructor so onClick can finish the hosting screen. It must be a
     * SettingsActivity, because the positive branch casts it to one.
     */
    public Context context;

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // -1 is DialogInterface.BUTTON_POSITIVE, so the negative and neutral buttons skip the
        // reset.
        if (which == -1){

            // Each value is written with its own edit and synchronous commit, so each write
            // finishes before the next one starts. The speech setting goes through the
            // AppPreferences setter instead of a raw key.
            AppPreferences appPreferences = AppPreferences.instance;
            appPreferences.preferences.edit().putBoolean("autoplay", false).commit();
            appPreferences.preferences.edit().putBoolean("mute", false).commit();
            appPreferences.preferences.edit().putBoolean("allow_dow_map", false).commit();
            appPreferences.preferences.edit().putBoolean("repeat_poi_notification", false).commit();
            appPreferences.setSpeechAlways(true);

            appPreferences.preferences.edit().putBoolean("vibration", true).commit();

            appPreferences.preferences.edit().putInt("audio_volume", 100).commit();
            appPreferences.preferences.edit().putInt("notification_volume", 100).commit();

            appPreferences.preferences.edit().putInt("engine_treshold_distance", 5).commit();
            appPreferences.preferences.edit().putInt("engine_segment_endpoint_radius", 30).commit();
            appPreferences.preferences.edit().putInt("engine_turn_notification_distance", 30).commit();
            appPreferences.preferences.edit().putInt("engine_turn_notification_distance", 30).commit();

            ((SettingsActivity)context).finish();
        }

        // Runs for every button, after any reset, so the base dialog handling is never skipped.
        super.onClick(dialog, which);
    }

    public ResetDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
}
