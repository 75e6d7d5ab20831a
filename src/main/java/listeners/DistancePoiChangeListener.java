package listeners;

/**
 * Told when the distance notification switches the nearby-places mode.
 */
public interface DistancePoiChangeListener {
    void onDistancePoiChanged();
}
