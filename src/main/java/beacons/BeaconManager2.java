package beacons;

import android.content.Intent;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.services.BeaconSearchService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts and stops BeaconSearchService and holds what it found: the beacons to show (near ones
 * and those gone for fewer than 30 scans), the last distance of each, and the listeners.
 */
public class BeaconManager2 {
    public static List<BeaconListener> listeners = new ArrayList<>();
    public static List<String> currentBeaconIds = new ArrayList<>();
    public static Map<String, Double> distances = new HashMap<>();
    public static boolean running;

    public static void start() {
        running = true;
        AGApplication.context.startService(new Intent(AGApplication.context, BeaconSearchService.class));
    }

    public static void stop() {
        running = false;
        AGApplication.context.stopService(new Intent(AGApplication.context, BeaconSearchService.class));
        currentBeaconIds = new ArrayList<>();
        distances.clear();
    }

    public static boolean isRunning() {
        return running;
    }

    public static void addListener(BeaconListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(BeaconListener listener) {
        listeners.remove(listener);
    }

    public static void recordDistance(String beaconId, double distance) {
        for (BeaconListener listener : new ArrayList<>(listeners)) {
            listener.onDistanceUpdated(beaconId, distance);
        }
    }
}
