/*
 * Applies the year, month and day picked in a date dialog to the settings view's calendar, keeping
 * its time of day, and saves the result as the transport start time. It then refreshes the shown
 * texts and asks the map activity to recompute transport paths, so the settings view's context
 * must be a FastMapActivity.
 */
package app.transport;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.audioguide.ui.components.TransportSettingsView;

import java.util.Calendar;

public class TransportDatePickerListener implements DatePickerDialog.OnDateSetListener {
    public final TransportSettingsView settingsView;

    public TransportDatePickerListener(TransportSettingsView settingsView) {
        this.settingsView = settingsView;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        settingsView.calendar.set(Calendar.YEAR, year);
        // Both the dialog and Calendar.MONTH count months from 0, so the value passes through
        // unchanged, e.g. March arrives and is stored as 2.
        settingsView.calendar.set(Calendar.MONTH, month);
        settingsView.calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        // A date has been chosen
        AppData.getInstance().setTransportStartTimeUTC(settingsView.calendar.getTimeInMillis());
        settingsView.updateTimeTexts();
        ((FastMapActivity)settingsView.context).calculateTransportPaths();
    }
}
