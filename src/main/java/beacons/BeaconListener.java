package beacons;

/**
 * Told by BeaconSearchService about beacons coming within range, leaving it, distance changes
 * and a new list of beacons to show.
 */
public interface BeaconListener {
    void onBeaconsUpdated();

    void onBeaconEntered(String beaconId);

    void onBeaconExited(String beaconId);

    void onDistanceUpdated(String beaconId, double distance);
}
