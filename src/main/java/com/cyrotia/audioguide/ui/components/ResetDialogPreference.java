package com.cyrotia.audioguide.ui.components;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.support.v4.media.a_2;
import android.util.AttributeSet;

import androidx.activity.result.c_2;

import app.prefs.AppPreferences;

import com.cyrotia.audioguide.ui.activities.SettingsActivity;

/**
 * Confirmation dialog that restores default sound, notification and engine settings.
 */
public class ResetDialogPreference extends DialogPreference {

    public Context context;

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // -1 is DialogInterface.BUTTON_POSITIVE, so defaults are restored only on confirmation.
        // The context must be a SettingsActivity, which is then finished.
        if (which == -1){

            AppPreferences appPreferences = AppPreferences.instance;
            c_2.e(appPreferences.preferences, "autoplay", false);
            c_2.e(appPreferences.preferences, "mute", false);
            c_2.e(appPreferences.preferences, "allow_dow_map", false);
            // This key is written directly and committed synchronously.
            appPreferences.preferences.edit().putBoolean("repeat_poi_notification", false).commit();
            appPreferences.setSpeechAlways(true);

            c_2.e(appPreferences.preferences, "vibration", true);

            a_2.e(appPreferences.preferences, "audio_volume", 100);
            a_2.e(appPreferences.preferences, "notification_volume", 100);

            a_2.e(appPreferences.preferences, "engine_treshold_distance", 5);
            a_2.e(appPreferences.preferences, "engine_segment_endpoint_radius", 30);
            a_2.e(appPreferences.preferences, "engine_turn_notification_distance", 30);
            a_2.e(appPreferences.preferences, "engine_turn_notification_distance", 30);

            ((SettingsActivity)context).finish();
        }

        // Runs for every button, confirmed or not.
        super.onClick(dialog, which);
    }

    public ResetDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
}
