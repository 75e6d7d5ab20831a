/*
 * Converts a TimePickerDialog result into one duration in milliseconds and passes it to the dialog
 * through setDuration. For example, 1 hour 30 minutes gives 3,600,000 + 1,800,000 = 5,400,000 ms.
 */
package app.filter;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.cyrotia.audioguide.ui.components.hotels.EditTextDialog;

import java.util.concurrent.TimeUnit;

/**
 * Stores the picked hours and minutes as the dialog's duration in milliseconds.
 */
public class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
    public final EditTextDialog dialog;

    public TimeSetListener(EditTextDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onTimeSet(TimePicker view, int hours, int minutes) {
        dialog.setDuration(TimeUnit.HOURS.toMillis(hours) + TimeUnit.MINUTES.toMillis(minutes));
    }
}
