/*
 * Click listener whose onClick does nothing, used for HotelRequestTask's OK button; the activity
 * argument isn't kept.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import com.cyrotia.audioguide.ui.activities.WebActivity2;

public class NoOpDialogListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

    public NoOpDialogListener(WebActivity2 activity) {
        super();
    }
}
