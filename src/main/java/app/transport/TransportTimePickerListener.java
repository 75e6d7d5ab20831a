/*
 * Applies the hour and minute picked in a time dialog to the settings view's calendar, keeping its
 * date, and saves the result as the transport start time. It then refreshes the shown texts and
 * has the map activity recompute transport paths, so the context must be a FastMapActivity.
 */
package app.transport;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.audioguide.ui.components.TransportSettingsView;

import java.util.Calendar;

public class TransportTimePickerListener implements TimePickerDialog.OnTimeSetListener {
    public final TransportSettingsView settingsView;

    public TransportTimePickerListener(TransportSettingsView settingsView) {
        this.settingsView = settingsView;
    }

    @Override
    public void onTimeSet(TimePicker view, int hours, int minutes) {
        // HOUR_OF_DAY takes the 0 to 23 clock value, e.g. 14:30 sets 14 and 30; seconds already in
        // the calendar stay as they were.
        settingsView.calendar.set(Calendar.HOUR_OF_DAY, hours);
        settingsView.calendar.set(Calendar.MINUTE, minutes);
        AppData.getInstance().setTransportStartTimeUTC(settingsView.calendar.getTimeInMillis());
        settingsView.updateTimeTexts();
        ((FastMapActivity)settingsView.context).calculateTransportPaths();
    }
}
