/*
 * Dialog click listener shared as two fixed instances, told apart by kind; onClick ignores the
 * dialog and button index and only reads one static field from an activity class.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import com.goterl.lazysodium.interfaces.Box;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoHotelAndCityEnterActivity;

public final class DefaultClickListener implements DialogInterface.OnClickListener {
    public static final DefaultClickListener firstInstance = new DefaultClickListener(0);
    public static final DefaultClickListener secondInstance = new DefaultClickListener(1);
    public final int kind;

    @Override
    public final void onClick(DialogInterface dialog, int j) {
        // Kind 0 reads AGActionBarActivity.nativeBox; any other kind reads
        // HotelInfoHotelAndCityEnterActivity.dataReady, and a first access can trigger that
        // class's static initialization.
        switch (kind) {
            case 0:
                Box.Native boxNative = AGActionBarActivity.nativeBox;
                break;
            default:
                boolean ready = HotelInfoHotelAndCityEnterActivity.dataReady;
        }

    }

    public DefaultClickListener(int kind) {
        this.kind = kind;
    }
}
