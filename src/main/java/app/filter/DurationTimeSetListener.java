package app.filter;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.cyrotia.audioguide.ui.components.hotels.EditDayDialog;

import java.util.concurrent.TimeUnit;

/**
 * Stores the picked hours and minutes as the day dialog's duration in milliseconds.
 */
public class DurationTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    public final EditDayDialog dialog;

    public DurationTimeSetListener(EditDayDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onTimeSet(TimePicker view, int hours, int minutes) {
        dialog.setDuration(TimeUnit.HOURS.toMillis(hours) + TimeUnit.MINUTES.toMillis(minutes));
    }
}
