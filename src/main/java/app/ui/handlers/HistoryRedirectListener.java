/*
 * Click handler for a WebActivity2 dialog that moves the user to the hotel partner history screen,
 * whichever button was pressed.
 */
package app.ui.handlers;

import android.content.DialogInterface;
import android.content.Intent;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.ui.activities.WebActivity2;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPartnersHistoryActivity;

public final class HistoryRedirectListener implements DialogInterface.OnClickListener
{
    public final WebActivity2 activity;

    public HistoryRedirectListener(WebActivity2 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, final int which)
    {
        // The application context is enough to build the explicit intent, and the activity starts
        // it.
        Intent historyIntent = new Intent(AGApplication.appContext, HotelInfoPartnersHistoryActivity.class);
        activity.startActivity(historyIntent);

        // Finishing after starting the new screen replaces the web screen, so Back does not return
        // to it.
        activity.finish();
        //без анимации
        activity.overridePendingTransition(0, 0);
    }
}
