/*
 * Dialog click listener shared as two fixed instances, told apart by kind; onClick ignores its
 * arguments and only reads one static field.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoHotelAndCityEnterActivity;

public final class HotelEnterClickListener implements DialogInterface.OnClickListener {
    public static final HotelEnterClickListener firstInstance = new HotelEnterClickListener(0);
    public static final HotelEnterClickListener secondInstance = new HotelEnterClickListener(1);
    public final int kind;

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        // Kind 0 reads LinkHandlerActivity.DEFAULT_FLAG; any other kind reads
        // HotelInfoHotelAndCityEnterActivity.dataReady.
        switch (kind) {
            case 0:
                int flag = LinkHandlerActivity.DEFAULT_FLAG;
                break;
            default:
                boolean ready = HotelInfoHotelAndCityEnterActivity.dataReady;
        }

    }

    public HotelEnterClickListener(int kind) {
        this.kind = kind;
    }
}
