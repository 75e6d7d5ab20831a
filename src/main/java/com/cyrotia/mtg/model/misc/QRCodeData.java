/*
 * Gathers a hotel and its destination (ids, names, passwords, languages, images and startpage
 * settings), fixed at construction in final fields. Around that core sit mutable fields set later
 * through setters: a user stay id, a list of DownloadPartnerInfo history entries, question
 * answers, push flags, a separate hotelDestinationId and a parallel group of firstHotel fields.
 * Getters return stored values unchanged, except getQuestionAnswers, which creates an empty list
 * on its first call.
 */
package com.cyrotia.mtg.model.misc;

import com.cyrotia.mtg.model.hotel.Question;

import java.util.ArrayList;
import java.util.List;

public class QRCodeData
{
	private final String			hotelId;
	private final String			hotelName;
	private final String			destinationId;
	private final String			destinationName;
	private final Language			hotelLanguage;
	private final Language			destinationLanguage;
	private final String			destinationImage;
	private final String			destinationPassword;
	private final String			hotelPassword;
	private final String			hotelImage;
	/**
	 * The only non-final field among the core values; it stays 0 until setUserStayId is called.
	 */
	private int						userStayId;
	private final String			hotelStartpageViewType;
	private final String			hotelStartpageImageSize;
	/**
	 * Stays null until setDownloadPartnerHistory is called; unlike questionAnswers, its getter
	 * creates no list, so callers must check for null.
	 */
	private List<DownloadPartnerInfo> downloadPartnerHistory;

	/**
	 * Created lazily by getQuestionAnswers, so callers can add to the returned list directly;
	 * after setQuestionAnswers(null), the next get creates a fresh empty list.
	 */
	private List<Question>			questionAnswers;

	@Deprecated
	private String 					couchPassword;

	/**
	 * Separate from the final destinationId: no constructor sets it, so it is null until
	 * setHotelDestinationId is called.
	 */
	private String 					hotelDestinationId;
	private String 					firstHotelName;
	private String 					firstHotelId;
	/**
	 * Unlike the other firstHotel strings, the password and the two color fields below start with
	 * preset values, so their getters return those strings rather than null before any setter
	 * runs.
	 */
	private String 					firstHotelPassword = "012";
	private String 					firstHotelDestinationId;
	private String 					firstHotelImage;
	private String 					firstHotelStartpageViewType;
	private String 					firstHotelStartpageImageSize;
	private String 					firstHotelGalleryFontColor = "#FFFFFF";
	private String 					firstHotelGradientBGColor = "#808080";
	/**
	 * Kept as a String, while hotelLanguage and destinationLanguage are Language values, so no
	 * enum check applies to it.
	 */
	private String 					firstHotelLanguage;
	private boolean                 firstHotelPushAllowed;
	private boolean                 pushAllowed;

	/**
	 * The parameter order differs from the field order: hotelPassword comes third, right after the
	 * name, and the destination group follows the hotel group, ending with destinationImage and
	 * then couchPassword. Since most arguments are Strings, two swapped positions still compile.
	 */
	public QRCodeData(String hotelId, String hotelName, String hotelPassword, Language hotelLanguage, String hotelImage, String startpageViewType, String hotelStartpageImageSize, String destinationId, String destinationName, String destinationPassword, Language destinationLanguage, String destinationImage, String couchPassword)
	{
		super();
		this.hotelId = hotelId;
		this.hotelName = hotelName;
		this.destinationId = destinationId;
		this.destinationName = destinationName;
		this.hotelLanguage = hotelLanguage;
		this.destinationLanguage = destinationLanguage;
		this.destinationPassword = destinationPassword;
		this.hotelPassword = hotelPassword;
		this.hotelImage = hotelImage;
		this.hotelStartpageViewType = startpageViewType;
		this.hotelStartpageImageSize = hotelStartpageImageSize;
		this.destinationImage = destinationImage;
		this.couchPassword = couchPassword;
	}

	@Deprecated
	public String getCouchPassword() {
		return couchPassword;
	}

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

	public String getFirstHotelDestinationId() {
		return firstHotelDestinationId;
	}

	public String getFirstHotelGalleryFontColor() {
		return firstHotelGalleryFontColor;
	}

	public String getFirstHotelGradientBGColor() {
		return firstHotelGradientBGColor;
	}

	public String getFirstHotelId() {
		return firstHotelId;
	}

	public String getFirstHotelImage() {
		return firstHotelImage;
	}

	public String getFirstHotelLanguage() {
		return firstHotelLanguage;
	}

	public String getFirstHotelName() {
		return firstHotelName;
	}

	public String getFirstHotelPassword() {
		return firstHotelPassword;
	}

	public String getFirstHotelStartpageImageSize()
	{
		return firstHotelStartpageImageSize;
	}

	public String getFirstHotelStartpageViewType() {
		return firstHotelStartpageViewType;
	}

	public String getHotelDestinationId() {
		return hotelDestinationId;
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

	public String getHotelStartpageImageSize()
	{
		return hotelStartpageImageSize;
	}

	public String getHotelStartpageViewType() {
		return hotelStartpageViewType;
	}

	/**
	 * Uses the get prefix for this boolean, while the firstHotel flag is read with
	 * isFirstHotelPushAllowed.
	 */
	public boolean getPushAllowed() {
        return pushAllowed;
    }

	public List<Question> getQuestionAnswers() {
		if (questionAnswers == null) {
			questionAnswers = new ArrayList<>();
		}
		return questionAnswers;
	}

	public int getUserStayId() {
		return userStayId;
	}

	public boolean isFirstHotelPushAllowed() {
	    return firstHotelPushAllowed;
    }

	@Deprecated
	public void setCouchPassword(String couchPassword) {
		this.couchPassword = couchPassword;
	}

	public void setDownloadPartnerHistory(List<DownloadPartnerInfo> downloadPartnerHistory) {
		this.downloadPartnerHistory = downloadPartnerHistory;
	}

	public void setFirstHotelDestinationId(String firstHotelDestinationId) {
		this.firstHotelDestinationId = firstHotelDestinationId;
	}

	public void setFirstHotelGalleryFontColor(String firstHotelGalleryFontColor) {
		this.firstHotelGalleryFontColor = firstHotelGalleryFontColor;
	}

	public void setFirstHotelGradientBGColor(String firstHotelGradientBGColor) {
		this.firstHotelGradientBGColor = firstHotelGradientBGColor;
	}

	public void setFirstHotelId(String firstHotelId) {
		this.firstHotelId = firstHotelId;
	}

	public void setFirstHotelImage(String firstHotelImage) {
		this.firstHotelImage = firstHotelImage;
	}

	public void setFirstHotelLanguage(String firstHotelLanguage) {
		this.firstHotelLanguage = firstHotelLanguage;
	}

	public void setFirstHotelName(String firstHotelName) {
		this.firstHotelName = firstHotelName;
	}

	public void setFirstHotelPassword(String firstHotelPassword) {
		this.firstHotelPassword = firstHotelPassword;
	}

	public void setFirstHotelPushAllowed(boolean firstHotelPushAllowed) {
        this.firstHotelPushAllowed = firstHotelPushAllowed;
    }

	public void setFirstHotelStartpageImageSize(
			String firstHotelStartpageImageSize) {
		this.firstHotelStartpageImageSize = firstHotelStartpageImageSize;
	}

	public void setFirstHotelStartpageViewType(String firstHotelStartpageViewType) {
		this.firstHotelStartpageViewType = firstHotelStartpageViewType;
	}

	public void setHotelDestinationId(String hotelDestinationId) {
		this.hotelDestinationId = hotelDestinationId;
	}

	public void setPushAllowed(boolean pushAllowed) {
        this.pushAllowed = pushAllowed;
    }

	public void setQuestionAnswers(List<Question> questionAnswers) {
		this.questionAnswers = questionAnswers;
	}

	public void setUserStayId(int userStayId) {
		this.userStayId = userStayId;
	}

	@Override
	public String toString() {
		// Prints the constructor-set fields except the hotel and destination passwords and the
		// image size, plus couchPassword and userStayId, in one comma-separated line; the
		// firstHotel fields, history, answers and push flags are left out.
		StringBuilder atts = new StringBuilder();
		atts.append("hotelId = " + hotelId + ", ");
		atts.append("hotelName = " + hotelName + ", ");
		atts.append("hotelImage = " + hotelImage + ", ");
		atts.append("hotelStartpageViewType = " + hotelStartpageViewType + ", ");
		atts.append("destinationId = " + destinationId + ", ");
		atts.append("destinationName = " + destinationName + ", ");
		atts.append("hotelLanguage = " + hotelLanguage + ", ");
		atts.append("destinationLanguage = " + destinationLanguage + ", ");
		atts.append("destinationImage = " + destinationImage + ", ");
		atts.append("couchPassword = " + couchPassword + ", ");
		atts.append("userStayId = " + userStayId);
		return atts.toString();
	}
}
