/*
 * Scans for nearby beacons and turns each ranging result into screen launches and listener
 * callbacks. onStartCommand and onBind both call startBeaconScanning, which sets up the
 * application-wide BeaconManager and binds to it. Once bound, onBeaconServiceConnect starts
 * ranging and registers this service as the range notifier. Each scan then reaches
 * didRangeBeaconsInRegion, which diffs the beacons within range against AppData's previous set. It
 * opens a beacon screen or the grid for new arrivals, keeps departed beacons listed for a
 * countdown of scans, and throttles repeat launches through sedation timestamps. The static maps
 * keep this state across service instances.
 */
package com.cyrotia.audioguide.services;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;


import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.sqllite.GlobalSearchHelper;
import com.cyrotia.audioguide.json.NodeDocWrapper;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.BeaconActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoBeaconItemsGridActivity;
import com.cyrotia.mtg.model.mobile.ILabelledImage;

import beacons.BeaconListener;
import beacons.BeaconManager2;
import app.guide.PoiItem;
import app.media.GeneralUtils;
import app.prefs.AppPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

public class BeaconSearchService extends Service implements BeaconConsumer, RangeNotifier{
    /**
     * Static so the callbacks and onDestroy reach the manager that startBeaconScanning set up.
     */
    public static BeaconManager beaconManager;

    //Remaining scan ticks for beacons that went out of range
    public static Map<String, Integer> missedScanCounts = new HashMap<String, Integer>();
    //Time at which each beacon entered its sedation interval
    public static Map<String, Long> sedationStartTimes = new HashMap<String, Long>();

    /**
     * With every identifier null, this region matches any beacon the registered parsers recognise.
     */
    public static Region allBeaconsRegion = new Region("all-beacons-region", null, null, null);

    //The application-wide manager keeps its parsers, so they are added only once
    private static boolean parsersAdded = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //If bluetooth is turned off an activation procedure is started
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
            // The preference records that this service switched Bluetooth on; commit writes it
            // synchronously.
            AppPreferences.instance.preferences.edit().putString("bluetoothOnByService", "true").commit();
        }
        startBeaconScanning();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Opens BeaconActivity for the first item mapped to the beacon. Node documents found in the
     * local databases win over POIs. Node documents are passed under the extra "nodeId" with the
     * node name as the title, and POIs under "poiId" with the POI title. It returns without a
     * launch when the address is null, the beacon maps to no ids, or the id matches neither.
     */
    public static void launchBeaconActivity(String beaconAddress) {
        Intent intent;
        String idTag;

        if (beaconAddress == null){
            return;
        }

        List<String> ids =  AppData.getInstance().getItemIdsFromBeacon(beaconAddress);
        if (ids==null || ids.isEmpty()){
            return;
        }

        String id = AppData.getInstance().getItemIdsFromBeacon(beaconAddress).get(0);

        if (id == null){
            return;
        }

        PoiItem poiItem = null;
        String activityTitle = "";

        // Any ILabelledImage can come back here, but only a NodeDocWrapper is used; other results
        // fall through to the POI lookup.
        ILabelledImage item = GlobalSearchHelper.searchInLocalDbsById(id);

        NodeDocWrapper nodeDocWrapper = null;
        if (item instanceof NodeDocWrapper){
            nodeDocWrapper = (NodeDocWrapper) item;
        }

        if (nodeDocWrapper != null){
            idTag = "nodeId";
            activityTitle = nodeDocWrapper.getName();
        } else{
            poiItem = AppData.getInstance().getPoiById(id);
            if (poiItem != null) {
                idTag = "poiId";
                activityTitle = poiItem.getTitle();
            } else{
                idTag = "";
            }
        }

        // Leaving here keeps an empty idTag from ever being put into the bundle.
        if (nodeDocWrapper == null && poiItem == null) {
            return;
        }

        Bundle bundle = new Bundle();
        intent = new Intent(AGApplication.context, BeaconActivity.class);
        bundle.putString(idTag, id);
        bundle.putString("activityTitle", activityTitle);
        intent.putExtras(bundle);

        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // NEW_TASK is needed to start an activity from the application context; CLEAR_TOP with
        // SINGLE_TOP reuses an existing instance instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        AGApplication.context.startActivity(intent);
    }

    public static void launchBeaconItemsGrid() {
        Intent intent = new Intent(AGApplication.context, HotelInfoBeaconItemsGridActivity.class);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        AGApplication.context.startActivity(intent);

        // This flag is one of the checks that stops further automatic launches and holds sedation
        // expiry in didRangeBeaconsInRegion.
        AppData.getInstance().setBeaconsGridActivityRunning(true);
    }

    /**
     * Runs once per ranging cycle with every beacon seen in the region.
     */
    @Override
    public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {

        Set<String> currentBeaconIds = new HashSet<String>();
        Map<String, String> notificationLog = new HashMap<String, String>();

        try {
            for (Beacon beacon : beacons) {
                // An identifier that is missing, or whose read throws, stays "none". A beacon
                // whose later ids fail still gets a usable key such as "abc_none_none".
                String id1 = "none";
                String id2 = "none";
                String id3 = "none";
                try {
                    id1 = beacon.getId1().toString();
                } catch (Exception ex) {
                }
                try {
                    id2 = beacon.getId2().toString();
                } catch (Exception ex) {
                }
                try {
                    id3 = beacon.getId3().toString();
                } catch (Exception ex) {
                }

                // This address is the key for every map here and for AppData's beacon-to-item
                // lookup.
                String address = id1 + "_" + id2 + "_" + id3;
                double distance = beacon.getDistance();

                //Handle beacon distances
                if (!BeaconManager2.distances.containsKey(address)) {
                    BeaconManager2.distances.put(address, distance);
                    BeaconManager2.recordDistance(address,distance);
                } else {
                    double previousDistance = BeaconManager2.distances.get(address);

                    // Stored distances change only on moves of at least 0.5. With 1.2 stored, a
                    // reading of 1.6 is ignored, while 1.8 is stored and recorded.
                    if (Math.abs(previousDistance - distance) >= 0.5) {
                        BeaconManager2.distances.put(address, distance);
                        BeaconManager2.recordDistance(address,distance);
                    }
                }

                // Only beacons within 2 count as present this scan; farther ones still get their
                // distances tracked but are treated as absent.
                if (distance <= 2) {
                    if(address != null) {
                        currentBeaconIds.add(address);
                        // A beacon seen again loses its countdown, so it is not removed later.
                        missedScanCounts.remove(address);
                    }

                    Log.d("BeaconSearchService", "Beacon found: " + address);
                    notificationLog.put("Beacon found: " + address, "Address: " + address + " id1: " + id1 + " id2: " + id2 + " id3: " + id3);
                }
            }

            //Add the notification for the new beacons
            Set<String> addedNotifications = new HashSet<>(currentBeaconIds);
            // Set differences against the previous scan: with previous {A,B} and current {B,C},
            // added is {C} and removed is {A}.
            addedNotifications.removeAll(AppData.getInstance().getPreviousBeaconIds());

            Set<String> removedNotifications = new HashSet<>(AppData.getInstance().getPreviousBeaconIds());
            removedNotifications.removeAll(currentBeaconIds);

            //<editor-fold desc="Logger">
            Log.e("BeaconSearchService", "currentBeaconIds: " + "\n" + GeneralUtils.listToString(new ArrayList<>(currentBeaconIds)));
            Log.e("BeaconSearchService", "peviousBeaconIds: " + "\n" + GeneralUtils.listToString(new ArrayList<>(AppData.getInstance().getPreviousBeaconIds())));
            Log.e("BeaconSearchService", "addedNotifications: " + "\n" + GeneralUtils.listToString(new ArrayList<>(addedNotifications)));
            Log.e("BeaconSearchService", "removedNotifications: " + "\n" + GeneralUtils.listToString(new ArrayList<>(removedNotifications)));
            //</editor-fold>

            //Keep the beacon in grid-view for x more ticks
            for(String key : new ArrayList<>(missedScanCounts.keySet())){
                // Every pending countdown drops by one per scan. At zero, the beacon leaves
                // BeaconManager2's list and listeners get onBeaconExited. The loop walks a copy of
                // the keys because the map is modified inside it.
                missedScanCounts.put(key, missedScanCounts.get(key) -1);
                if(missedScanCounts.get(key) <= 0){
                    missedScanCounts.remove(key);
                    BeaconManager2.currentBeaconIds.remove(key);

                    //Notify listeners
                    for (BeaconListener listModel : BeaconManager2.listeners) {
                        if (listModel != null) {
                            listModel.onBeaconExited(key);
                        }
                    }
                }
            }

            //<editor-fold desc="Logger">
            Log.e("BeaconSearchService", "removeMap: " + "\n" + GeneralUtils.listToString(new ArrayList<>(missedScanCounts.keySet())));
            //</editor-fold>

            //User can choose between grid-view or silent notification
            for (String id : addedNotifications) {
                // Automatic screens open only when the preference says "window"; otherwise new
                // beacons just reach the listeners.
                if("window".equals(AppPreferences.instance.preferences.getString("beacon_notification_type", null))) {
                    // A launch happens only while no beacon screen is showing and the beacon is
                    // not in its sedation interval.
                    if(!AppData.getInstance().isBeaconsGridActivityRunning() && //The grid-view is not active
                       !AppData.getInstance().isBeaconsChildActive() &&         //The child activity is not running
                       !AppData.getInstance().isSingleBeaconActivityRunning() && //The single beacon is not running
                       !sedationStartTimes.containsKey(id)) {        //The beacon is not in sedation time

                        //Sedation interval must be started for the beacon
                        sedationStartTimes.put(id,System.currentTimeMillis());

                        // A lone beacon in range mapped to exactly one item opens that item
                        // directly. For example, current {A} with A mapped to [x] opens
                        // BeaconActivity, while current {A,B} opens the grid if the beacon maps to
                        // any item.
                        if (currentBeaconIds.size() == 1 && AppData.getInstance().getItemIdsFromBeacon(id)!= null && AppData.getInstance().getItemIdsFromBeacon(id).size() == 1){
                            launchBeaconActivity(id);
                        }else{

                            if (AppData.getInstance().getItemIdsFromBeacon(id)!=null && !AppData.getInstance().getItemIdsFromBeacon(id).isEmpty() ){
                                launchBeaconItemsGrid();
                            }
                        }
                    }
                }

                //Notify listeners
                for (BeaconListener listModel : BeaconManager2.listeners) {
                    if (listModel != null) {
                        listModel.onBeaconEntered(id);
                    }
                }
            }

            //<editor-fold desc="Log">
            Log.d("BeaconSearchService","SedationIDs:\n"+ GeneralUtils.listToString(new ArrayList<>(sedationStartTimes.keySet())));
            //</editor-fold>

            //Verify that there are beacons in sedation over and remove them from the sedation array
            ArrayList<String> sedationIds = new ArrayList<String>(sedationStartTimes.keySet());
            // Sedation ends after getBeaconInterval seconds, converted to milliseconds. An
            // interval of 60 frees the beacon once 60000 ms have passed, but only while no beacon
            // screen is running.
            long currentTime = System.currentTimeMillis();

            //Sedation only ends while no beacon activity is shown
            if(!AppData.getInstance().isBeaconsGridActivityRunning() &&
                    !AppData.getInstance().isBeaconsChildActive() &&
                    !AppData.getInstance().isSingleBeaconActivityRunning()) {
                // The loop walks a copied key list because entries are removed inside it.
                for (String id : sedationIds) {
                    long beaconInSedation = currentTime - sedationStartTimes.get(id);
                    if (beaconInSedation >= AppData.getInstance().getBeaconInterval() * 1000) {

                        //Sedation is over for the beacon, remove it
                        sedationStartTimes.remove(id);
                        Log.d("BeaconSearchService", "Sedation stopped for item:\n" + id + "Inerval: " + beaconInSedation);
                    }
                }
            }

            //Verify if there are removed beacons to add to the missed scans array
            for(String key : removedNotifications){
                //The beacon can be out of the area for max 30 ticks
                missedScanCounts.put(key,30);
            }

            // update the list of previously seen beacons
            AppData.getInstance().setPreviousBeaconIds( new HashSet<>(currentBeaconIds));

            //Get the list of beacons that needs to show in grid-view
            ArrayList<String> currentPlusPassedBeaconIds = new ArrayList<>(currentBeaconIds);

            //Add gone beacons to item interface
            currentPlusPassedBeaconIds.addAll(missedScanCounts.keySet());
            // The published list holds in-range beacons plus those still counting down, so the
            // grid keeps recently left beacons. The two sets never overlap, because a beacon seen
            // this scan was dropped from the countdown map.
            BeaconManager2.currentBeaconIds = currentPlusPassedBeaconIds;
            // Listeners are told after the list is replaced, so they read the new contents.
            for (BeaconListener listModel : BeaconManager2.listeners) {
                listModel.onBeaconsUpdated();
            }
        } catch (Exception ex) {
            // Any exception skips the rest of this scan's processing. Previous ids and countdowns
            // stay as they were until the next scan.
            Log.d("BeaconSearchService", "didRangeBeaconsInRegion: " + ex);
            notificationLog.put("Error", ex.toString());
        }

        // The log is sent only when some beacon was within range or an error was caught.
        if(!notificationLog.isEmpty()){
            AGActionBarActivity.sendAnylog(notificationLog);
        }
    }

    /**
     * Called from both onStartCommand and onBind; the static flag keeps parsers from being added
     * twice to the shared manager, while bind runs on every call.
     */
    public void startBeaconScanning(){

        //Start beacon scanning
        beaconManager = BeaconManager.getInstanceForApplication(getApplicationContext());

        if (!parsersAdded) {
        // detect Eddystone-URL frames
        beaconManager.getBeaconParsers().add(new BeaconParser().
                setBeaconLayout("s:0-1=feaa,m:2-2=10,p:3-3:-41,i:4-21v"));

        // detect iBeacons
        beaconManager.getBeaconParsers().add(new BeaconParser().
                setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));
        parsersAdded = true;
        }

        //Bind the service to this intent
        beaconManager.bind(this);
    }

    @Override
    public void onBeaconServiceConnect() {
        try {
            // Clearing the stored distances makes the first reading after a reconnect count as new
            // and get recorded.
            BeaconManager2.distances.clear();
            beaconManager.startRangingBeaconsInRegion(allBeaconsRegion);
        } catch (Exception ex){
            Log.d("BeaconSearchService", "onBeaconServiceConnect: " + ex);
        }

        // The notifier is registered even when starting the ranging threw.
        beaconManager.addRangeNotifier(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        //Start beacon scanning
        startBeaconScanning();
        // Binding offers no interface; binding only serves to start scanning.
        return null;
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        super.unbindService(conn);
    }

    @Override
    public void onDestroy() {
        // Detaches this service from the shared manager, while the static maps keep their contents
        // for the next instance.
        if (beaconManager != null) {
            beaconManager.removeRangeNotifier(this);
            beaconManager.unbind(this);
        }
        super.onDestroy();
    }
}
