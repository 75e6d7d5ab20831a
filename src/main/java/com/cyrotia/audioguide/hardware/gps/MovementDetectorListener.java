/*
 * Receives activity-recognition results delivered as intents, adds up the confidence of the moving
 * activity types, and rebroadcasts the list together with that sum inside the app. IntentService
 * runs onHandleIntent on a worker thread, one intent at a time. The result goes out as a
 * LocalBroadcastManager broadcast with action "tg.BROADCAST_ACTION", so only receivers registered
 * with that manager in this process get it.
 */
package com.cyrotia.audioguide.hardware.gps;

import android.app.IntentService;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;


import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import java.util.ArrayList;
import java.util.Objects;

public class MovementDetectorListener
        extends IntentService {
    @Override
    public void onCreate () {
        super.onCreate();
    }

    public MovementDetectorListener () {
        // The string names the worker thread that IntentService creates.
        super("MovementDetectorListener");
    }

    /**
     * Called in a worker thread. Sums the confidence of the detected moving activities
     * and broadcasts it locally together with all probable activities.
     * @param intent    the intent carrying the activity recognition result
     */
    @Override
    public void onHandleIntent (Intent intent) {
        Objects.toString(intent);
        ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
        Intent i = new Intent("tg.BROADCAST_ACTION");

        // The cast lets the list be handed to putExtra below; a List that is not an ArrayList
        // would throw ClassCastException here.
        ArrayList<DetectedActivity> activities = (ArrayList<DetectedActivity>) result.getProbableActivities();
        activities.size();
        int confidence = 0;
        for (DetectedActivity activity : activities) {
            if (activity.getType() == DetectedActivity.ON_FOOT) {
                continue;

            }
            // Only these four types add to the sum, and the sum is not capped. Example: IN_VEHICLE
            // 60, WALKING 20, STILL 15 gives 80, while several moving types can together exceed
            // 100.
            if (activity.getType() == DetectedActivity.IN_VEHICLE || activity.getType() == DetectedActivity.ON_BICYCLE
                    || activity.getType() == DetectedActivity.RUNNING || activity.getType() == DetectedActivity.WALKING) {
                confidence += activity.getConfidence();
            }
            activity.getType();
            activity.getConfidence();
        }
        // The extra carries every probable activity, including ones not counted above, so
        // receivers can inspect them themselves.
        i.putExtra("tg.ACTIVITY_EXTRA", activities);
        i.putExtra("tg.ACTIVITY_MOVING", confidence);
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }
}
