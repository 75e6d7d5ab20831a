/*
 * Switch that starts and stops beacon scanning through BeaconManager2. The constructor inflates
 * the layout, makes the switch text link-capable, colours and sizes it by
 * AGActionBarActivity.screenSizeClass, and sets the checked state from BeaconManager2.isRunning().
 * Checking the switch starts scanning at once when a Bluetooth adapter exists and is enabled;
 * otherwise it asks through a two-button dialog. Both start paths first store "window" as
 * beacon_notification_type. Unchecking it stops scanning and asks the hosting activity to hide its
 * beacon button.
 */
package com.cyrotia.audioguide.ui.components;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import beacons.BeaconManager2;
import dialogs.AlertDialogBuilder;
import app.prefs.AppPreferences;
import app.transport.LinkMovementHandler;

public class BeaconSwitchView extends LinearLayout {
    public Switch beaconSwitch;

    public BeaconSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_beacon_switch_view, this);

        if (isInEditMode()) return;

        beaconSwitch = (Switch) findViewById(R.id.beaconSwitch);
        beaconSwitch.setTextIsSelectable(true);
        beaconSwitch.setFocusable(true);
        beaconSwitch.setLongClickable(true);
        beaconSwitch.setLinksClickable(true);
        // LinkMovementHandler receives this view's context through a static field, so the most
        // recently built view's context is the one it holds.
        LinkMovementHandler.context = this.getContext();
        beaconSwitch.setMovementMethod(LinkMovementHandler.instance);
        beaconSwitch.setTextColor(getResources().getColor(R.color.color_white_true));
        beaconSwitch.setLinkTextColor(getResources().getColor(R.color.color_blue_true));
        // The size is 16 sp by default, 18 for screen size class 1 and 22 for class 2; any other
        // class keeps 16.
        beaconSwitch.setTextSize(16);
        if (AGActionBarActivity.screenSizeClass == 1) beaconSwitch.setTextSize(18);
        else if (AGActionBarActivity.screenSizeClass == 2) beaconSwitch.setTextSize(22);

        // The initial state is set before the listener is attached, so it does not trigger a start
        // or stop.
        beaconSwitch.setChecked(BeaconManager2.isRunning());
        beaconSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    if (BluetoothAdapter.getDefaultAdapter() != null && BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                        // commit writes the preference synchronously, so it is stored before
                        // scanning starts.
                        AppPreferences.instance.preferences.edit().putString("beacon_notification_type", "window").commit();
                        BeaconManager2.start();
                    } else {
                        // The confirm button stores the preference and starts BeaconManager2 with
                        // no further Bluetooth check. The cancel button re-syncs the switch with
                        // the real running state, which unchecks it when scanning is off.
                        AlertDialogBuilder.Holder.AlertDialogFactory.createDialogWithTwoButtons(context, "", context.getString(R.string.contact_trace_ble_enable),
                                context.getString(R.string.enable_bluetooth), context.getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        AppPreferences.instance.preferences.edit().putString("beacon_notification_type", "window").commit();
                                        BeaconManager2.start();
                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        beaconSwitch.setChecked(BeaconManager2.isRunning());
                                    }
                                }, R.layout.alert_dialog_vertical_2).show();
                    }
                } else {
                    // Stop runs only if scanning is running. The context is then cast to
                    // AGActionBarActivity, so this view must live in such an activity.
                    if (BeaconManager2.isRunning()) {
                        BeaconManager2.stop();
                        ((AGActionBarActivity) context).hideBeaconButton();
                    }
                }
            }
        });
    }

    public void setInfo(CharSequence info) {
        // The text is shown with LinkMovementHandler as movement method, so links in the given
        // text are clickable.
        beaconSwitch.setText(info);
    }
}
