/*
 * Receives a broadcast and only writes a debug log line.
 */
package com.cyrotia.audioguide.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ServiceStopReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("ServiceStopReceiver", "onReceive: SERVICE RESTARTED.....");
    }
}
