package geo;

/**
 * Distances on the earth's surface, in metres.
 */
public class GeoUtils {
	private static final double EARTH_RADIUS_M = 6371008.8;

	/**
	 * Great-circle (haversine) distance in metres between two points given in degrees.
	 */
	public static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	public static double distanceBetween(double lat1, double lon1, double lat2, double lon2) {
		return distance(lat1, lon1, lat2, lon2);
	}
}
