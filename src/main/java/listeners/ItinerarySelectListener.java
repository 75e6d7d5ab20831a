package listeners;

/**
 * Listener handed to ItineraryAdapter; a tapped itinerary is drawn through it.
 */
public interface ItinerarySelectListener {
}
