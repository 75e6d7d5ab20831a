/*
 * Sends the PendingIntent carried in the "activityPendingIntent" extra when the broadcast arrives;
 * if it was canceled, the exception is swallowed.
 */
package com.cyrotia.audioguide.services;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CloseButtonReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    PendingIntent startActivity = (PendingIntent) intent.getParcelableExtra("activityPendingIntent");
    try {
      startActivity.send();
    } catch (PendingIntent.CanceledException e) {}
  }
}
