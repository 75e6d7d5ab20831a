/*
 * Provides three shared dialog click listeners, first, second and third, built with the kind codes
 * 0, 1 and 2.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoHotelAndCityEnterActivity;

public final class DialogChoiceClickListener implements DialogInterface.OnClickListener {
    public static final DialogChoiceClickListener first = new DialogChoiceClickListener(0);
    public static final DialogChoiceClickListener second = new DialogChoiceClickListener(1);
    public static final DialogChoiceClickListener third = new DialogChoiceClickListener(2);
    
    public final int kind;
    
    public DialogChoiceClickListener(int kind) { this.kind = kind; }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The branch is chosen by kind alone; the dialog and the pressed button index are not
        // read, and any kind other than 0 or 1 takes the default branch.
        switch (kind) {
            case 0:
                int flag = LinkHandlerActivity.DEFAULT_FLAG;
                return;
            case 1:
                boolean dataReady = HotelInfoHotelAndCityEnterActivity.dataReady;
                return;
            default:
                boolean enrichReady = HotelInfoHotelAndCityEnterActivity.dataReady;
        }
    }
}
