/*
 * Tests BeaconSearchService with the hotel content that WifiTest.loadHotel provides. Beacons are
 * passed straight to the ranging notifiers of the service's beacon manager. A beacon the content
 * knows must open BeaconActivity for its node only once, and an unknown beacon opens nothing. A
 * second test checks that, with no notification type preference set, a ranged beacon still enters
 * BeaconManager2.currentBeaconIds.
 */
package com.cyrotia.audioguide.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.ui.activities.BeaconActivity;

import java.util.Arrays;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.RangeNotifier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.prefs.AppPreferences;
import beacons.BeaconManager2;

/** A beacon in range opens the item that the hotel's content names for it. */
@RunWith(RobolectricTestRunner.class)
public class BeaconTest {

    /**
     * Calls every ranging notifier registered on the service's beacon manager with the given
     * beacons, as if the radio had ranged them in allBeaconsRegion. Called with no arguments, it
     * reports an empty scan.
     */
    static void range(Beacon... beacons) {
        for (RangeNotifier n : BeaconSearchService.beaconManager.getRangingNotifiers()) {
            n.didRangeBeaconsInRegion(Arrays.asList(beacons), BeaconSearchService.allBeaconsRegion);
        }
    }

    @Test
    public void aNearBeaconOpensItsItemOnceUntilItsSedationEnds() throws Exception {
        new WifiTest().loadHotel();
        // the radio: a device with Bluetooth LE
        shadowOf(AGApplication.instance.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // The window notification type is the setting under which a near beacon is expected to
        // open a screen.
        AppPreferences.instance.preferences.edit().putString("beacon_notification_type", "window").commit();
        // create followed by startCommand with flags 0 and start id 1 makes the service begin
        // ranging, which the next line checks.
        Robolectric.buildService(BeaconSearchService.class).create().startCommand(0, 1);
        assertTrue(BeaconSearchService.beaconManager.getRangedRegions().contains(BeaconSearchService.allBeaconsRegion));
        Beacon near = new Beacon.Builder().setId1("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6").setId2("1").setId3("7").build();
        // This beacon has the same UUID and major as near, but minor 8, for which the hotel
        // content names no item.
        Beacon unknown = new Beacon.Builder().setId1("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6").setId2("1").setId3("8").build();

        range(unknown);
        assertNull(shadowOf(AGApplication.instance).getNextStartedActivity());

        range(near);
        Intent opened = shadowOf(AGApplication.instance).getNextStartedActivity();
        assertEquals(BeaconActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("5f0000000000000000hn0002", opened.getStringExtra("nodeId"));

        // BeaconActivity passes the nodeId on to the activity it starts itself; destroying it
        // closes the screen before the next scan.
        ActivityController<BeaconActivity> screen = Robolectric.buildActivity(BeaconActivity.class, opened).create();
        assertEquals("5f0000000000000000hn0002", shadowOf(screen.get()).getNextStartedActivity().getStringExtra("nodeId"));
        screen.destroy();

        // gone and back within its sedation time: no second screen
        range();
        range(near);
        assertNull(shadowOf(AGApplication.instance).getNextStartedActivity());
    }

    /** With no notification type chosen yet, a near beacon is still listed among the beacons in range. */
    @Test
    public void aNearBeaconIsListedWhenNoNotificationTypeWasChosen() throws Exception {
        new WifiTest().loadHotel();
        shadowOf(AGApplication.instance.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        AppPreferences.instance.preferences.edit().remove("beacon_notification_type").commit();
        Robolectric.buildService(BeaconSearchService.class).create().startCommand(0, 1);
        range(new Beacon.Builder().setId1("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6").setId2("1").setId3("9").build());
        // The key joins UUID, major and minor with underscores, here the UUID, 1 and 9.
        assertTrue(BeaconManager2.currentBeaconIds.contains("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6_1_9"));
    }
}
