package listeners;

/**
 * Listener handed to TransportLegAdapter for the legs of the shown itinerary.
 */
public interface LegClickListener {
}
