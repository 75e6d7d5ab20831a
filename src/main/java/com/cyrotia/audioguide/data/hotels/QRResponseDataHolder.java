/*
 * Gson fills these fields by matching JSON keys to the exact field names, since none carries a
 * SerializedName annotation, so renaming a field changes which key it reads. Keys absent from the
 * answer leave their fields null. The fields form two parallel groups, one for the destination and
 * hotel in the answer and one for a first hotel. Most are read through getters, with setters only
 * on some first-hotel fields and on the partner history.
 */
package com.cyrotia.audioguide.data.hotels;

import com.cyrotia.mtg.model.misc.DownloadPartnerInfo;
import com.cyrotia.mtg.model.misc.Language;
import com.cyrotia.mtg.model.hotel.Question;

import java.util.List;

/**
 * The server's answer to a scanned or chosen partner (read by Gson): the partner and its city,
 * the user's stay and questionnaire, and the partners the user loaded before.
 */
public class QRResponseDataHolder {

	private String destinationId;
	private String destinationImage;
	/**
	 * Language fields are parsed as nested objects, so the JSON value here must be an object.
	 */
	private Language destinationLanguage;
	private String destinationName;
	private String destinationPassword;
	/**
	 * Null, not empty, when the key is missing; the getter returns this same list, so changes made
	 * through it show here.
	 */
	private List<DownloadPartnerInfo> downloadPartnerHistory;
	private String firstHotelDestinationId;
	private String firstHotelGalleryFontColor;
	private String firstHotelGradientBGColor;
	private String firstHotelId;
	private String firstHotelImage;
	/**
	 * Unlike hotelLanguage and destinationLanguage, this is a plain string, so its JSON value must
	 * be text, not an object.
	 */
	private String firstHotelLanguage;
	private String firstHotelName;
	/**
	 * Has a getter but no setter, unlike most first-hotel fields, so only parsing fills it.
	 */
	private String firstHotelStartpageImageSize;
	private String firstHotelStartpageViewType;
	private String hotelDestinationId;
	/**
	 * Public as well as exposed by getHotelId; both read the same field, so a direct assignment
	 * changes what the getter returns.
	 */
	public String hotelId;
	private String hotelImage;
	private Language hotelLanguage;
	private String hotelName;
	private String hotelPassword;
	private String hotelStartpageImageSize;
	private String hotelStartpageViewType;
	/**
	 * Null when the answer carries no questionAnswers key, so iterating it without a check would
	 * throw.
	 */
	private List<Question> questionAnswers;
	private String userStayId;

	public String getDestinationId() {
		return destinationId;
	}

	public String getDestinationImage() {
		return destinationImage;
	}

	public Language getDestinationLanguage() {
		return destinationLanguage;
	}

	public String getDestinationName() {
		return destinationName;
	}

	public String getDestinationPassword() {
		return destinationPassword;
	}

	public List<DownloadPartnerInfo> getDownloadPartnerHistory() {
		return downloadPartnerHistory;
	}

	public void setDownloadPartnerHistory(List<DownloadPartnerInfo> downloadPartnerHistory) {
		this.downloadPartnerHistory = downloadPartnerHistory;
	}

	public String getFirstHotelDestinationId() {
		return firstHotelDestinationId;
	}

	public void setFirstHotelDestinationId(String firstHotelDestinationId) {
		this.firstHotelDestinationId = firstHotelDestinationId;
	}

	public String getFirstHotelGalleryFontColor() {
		return firstHotelGalleryFontColor;
	}

	public void setFirstHotelGalleryFontColor(String firstHotelGalleryFontColor) {
		this.firstHotelGalleryFontColor = firstHotelGalleryFontColor;
	}

	public String getFirstHotelGradientBGColor() {
		return firstHotelGradientBGColor;
	}

	public void setFirstHotelGradientBGColor(String firstHotelGradientBGColor) {
		this.firstHotelGradientBGColor = firstHotelGradientBGColor;
	}

	public String getFirstHotelId() {
		return firstHotelId;
	}

	public void setFirstHotelId(String firstHotelId) {
		this.firstHotelId = firstHotelId;
	}

	public String getFirstHotelImage() {
		return firstHotelImage;
	}

	public void setFirstHotelImage(String firstHotelImage) {
		this.firstHotelImage = firstHotelImage;
	}

	public String getFirstHotelLanguage() {
		return firstHotelLanguage;
	}

	public void setFirstHotelLanguage(String firstHotelLanguage) {
		this.firstHotelLanguage = firstHotelLanguage;
	}

	public String getFirstHotelName() {
		return firstHotelName;
	}

	public void setFirstHotelName(String firstHotelName) {
		this.firstHotelName = firstHotelName;
	}

	public String getFirstHotelStartpageImageSize() {
		return firstHotelStartpageImageSize;
	}

	public String getFirstHotelStartpageViewType() {
		return firstHotelStartpageViewType;
	}

	public void setFirstHotelStartpageViewType(String firstHotelStartpageViewType) {
		this.firstHotelStartpageViewType = firstHotelStartpageViewType;
	}

	public String getHotelDestinationId() {
		return hotelDestinationId;
	}

	public void setHotelDestinationId(String hotelDestinationId) {
		this.hotelDestinationId = hotelDestinationId;
	}

	public String getHotelId() {
		return hotelId;
	}

	public String getHotelImage() {
		return hotelImage;
	}

	public Language getHotelLanguage() {
		return hotelLanguage;
	}

	public String getHotelName() {
		return hotelName;
	}

	public String getHotelPassword() {
		return hotelPassword;
	}

	public String getHotelStartpageImageSize() {
		return hotelStartpageImageSize;
	}

	public String getHotelStartpageViewType() {
		return hotelStartpageViewType;
	}

	public List<Question> getQuestionAnswers() {
		return questionAnswers;
	}

	public String getUserStayId() {
		return userStayId;
	}
}
