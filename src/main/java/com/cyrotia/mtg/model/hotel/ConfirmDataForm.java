/*
 * Carries a confirmation state with hotel, destination and language identifiers as plain get/set
 * properties, with no checks on any value.
 */
package com.cyrotia.mtg.model.hotel;

public class ConfirmDataForm {

    /**
     * Defaults to 0 until set; the three strings default to null.
     */
    private int confirmState;
	private String hotelId;
	private String destinationId;
	private String language;
	
	
	public int getConfirmState() {
        return confirmState;
    }

    public String getDestinationId() {
		return destinationId;
	}
	
	public String getHotelId() {
		return hotelId;
	}
	
	public String getLanguage() {
		return language;
	}
	
	public void setConfirmState(int confirmState) {
        this.confirmState = confirmState;
    }
	
	public void setDestinationId(String destinationId) {
		this.destinationId = destinationId;
	}
	
	public void setHotelId(String hotelId) {
		this.hotelId = hotelId;
	}

	public void setLanguage(String language) {
		this.language = language;
	}
}
