package com.cyrotia.audioguide.data.hotels;

import java.util.Objects;

/**
 * The ids a scanned code names, sent to the server for validation. Codes read "hotel|id",
 * "hotel_id", "p_id", "destination|id" or "destination_id"; a code of another form is not valid.
 */
public class QRData {

	private String destinationId = "";
	private String hotelId = "";

	public QRData(String scannedData) {
		String[] parts = scannedData.split("[|_]", 2);
		if (parts.length == 2) {
			if (parts[0].equals("destination")) {
				destinationId = parts[1];
			} else if (parts[0].equals("hotel") || parts[0].equals("p")) {
				hotelId = parts[1];
			}
		}
	}

	public QRData(String destinationId, String hotelId) {
		this.destinationId = destinationId;
		this.hotelId = hotelId;
	}

	public boolean isValid() {
		return !destinationId.isEmpty() || !hotelId.isEmpty();
	}

	public String getDestinationId() {
		return destinationId;
	}

	public void setDestinationId(String destinationId) {
		this.destinationId = destinationId;
	}

	public String getHotelId() {
		return hotelId;
	}

	public void setHotelId(String hotelId) {
		this.hotelId = hotelId;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof QRData && Objects.equals(destinationId, ((QRData) o).destinationId)
				&& Objects.equals(hotelId, ((QRData) o).hotelId);
	}

	@Override
	public int hashCode() {
		return Objects.hash(destinationId, hotelId);
	}
}
