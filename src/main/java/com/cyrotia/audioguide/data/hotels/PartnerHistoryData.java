/*
 * Holds one partner history entry as plain fields whose setters store values unchanged, with no
 * checks, so null strings stay null.
 */
package com.cyrotia.audioguide.data.hotels;

/**
 * A partner of the user's history as a row of the history list; view type 1 is the last viewed
 * partner.
 */
public class PartnerHistoryData {

	/**
	 * equals and hashCode are not overridden, so two entries with the same id still count as
	 * different objects in sets and maps.
	 */
	private String id;
	private String title;
	private String cityId;
	private String cityName;
	private String countryName;
	/**
	 * Holds whatever string the caller gives; no URL or path checks are made.
	 */
	private String hotelImage;
	private String hotelStartpageViewType;
	private String hotelStartpageImageSize;
	/**
	 * Zero until set; this class does not read the clock or fill it in.
	 */
	private long hotelLoadDate;
	/**
	 * Defaults to 0 until setGuiViewType is called; only the caller assigns it.
	 */
	private int guiViewType;
	/**
	 * False until setLoaded(true); nothing here changes it on its own.
	 */
	private boolean loaded;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public String getHotelImage() {
		return hotelImage;
	}

	public void setHotelImage(String hotelImage) {
		this.hotelImage = hotelImage;
	}

	public void setHotelStartpageViewType(String hotelStartpageViewType) {
		this.hotelStartpageViewType = hotelStartpageViewType;
	}

	public void setHotelStartpageImageSize(String hotelStartpageImageSize) {
		this.hotelStartpageImageSize = hotelStartpageImageSize;
	}

	public long getHotelLoadDate() {
		return hotelLoadDate;
	}

	public void setHotelLoadDate(long hotelLoadDate) {
		this.hotelLoadDate = hotelLoadDate;
	}

	public int getGuiViewType() {
		return guiViewType;
	}

	public void setGuiViewType(int guiViewType) {
		this.guiViewType = guiViewType;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}
}
