/*
 * Carries one hotel's details together with its destination: ids, names, image references,
 * languages, startpage view type and image size, a load timestamp and a push flag. An object
 * starts empty, with only id and name, or from the full constructor, and is then filled or changed
 * through plain setters. Nothing is validated or derived, so every getter returns exactly what was
 * last stored.
 */
package com.cyrotia.mtg.model.misc;

public class DownloadPartnerInfo {
    private String              hotelId;
    private String              hotelName;
    private String              hotelImage;
    private String              hotelStartpageViewType;
    private String              hotelStartpageImageSize;
    private Language            hotelLanguage;
    private String              hotelDestinationId;
    private String              hotelDestinationName;
    private String              hotelDestinationImage;
    private Language            hotelDestinationLanguage;
    /**
     * Stored as given, with no unit applied here; it stays 0 when only the shorter constructors
     * are used and setHotelLoadDate is never called.
     */
    private long                hotelLoadDate;
    /**
     * No constructor takes this flag, so it stays false until setPushAllowed(true) is called, even
     * after the full constructor.
     */
    private boolean             pushAllowed;

    /**
     * Leaves every field at its default, for filling one by one through the setters.
     */
    public DownloadPartnerInfo() {
    }

    /**
     * Leaves every other reference field null, hotelLoadDate 0 and pushAllowed false.
     */
    public DownloadPartnerInfo(String hotelId, String hotelName) {
        this.hotelId = hotelId;
        this.hotelName = hotelName;
    }

    /**
     * The argument order differs from the field order: view type and image size follow the hotel
     * image, the destination image comes after the destination name and the load date is last.
     * Positional calls must match this list exactly. pushAllowed is not taken and stays false.
     */
    public DownloadPartnerInfo(String hotelId, String hotelName, String hotelImage, String startpageViewType, String hotelStartpageImageSize, Language hotelLanguage, String hotelDestinationId, String hotelDestinationName, String hotelDestinationImage, Language hotelDestinationLanguage, long loadDate) {
        this.hotelId = hotelId;
        this.hotelName = hotelName;
        this.hotelImage = hotelImage;
        this.hotelLanguage = hotelLanguage;
        this.hotelDestinationId = hotelDestinationId;
        this.hotelDestinationName = hotelDestinationName;
        this.hotelDestinationLanguage = hotelDestinationLanguage;
        this.hotelDestinationImage = hotelDestinationImage;
        this.hotelLoadDate = loadDate;
        this.hotelStartpageViewType = startpageViewType;
        this.hotelStartpageImageSize = hotelStartpageImageSize;
    }

    public String getHotelDestinationId() {
        return hotelDestinationId;
    }
    public String getHotelDestinationImage() {
        return hotelDestinationImage;
    }
    public Language getHotelDestinationLanguage() {
        return hotelDestinationLanguage;
    }
    public String getHotelDestinationName() {
        return hotelDestinationName;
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
    public long getHotelLoadDate() {
        return hotelLoadDate;
    }
    public String getHotelName() {
        return hotelName;
    }
    public boolean isPushAllowed() {
        return pushAllowed;
    }
    public void setHotelDestinationId(String hotelDestinationId) {
        this.hotelDestinationId = hotelDestinationId;
    }
    public void setHotelDestinationImage(String hotelDestinationImage) {
        this.hotelDestinationImage = hotelDestinationImage;
    }
    public void setHotelDestinationLanguage(Language hotelDestinationLanguage) {
        this.hotelDestinationLanguage = hotelDestinationLanguage;
    }
    public void setHotelDestinationName(String hotelDestinationName) {
        this.hotelDestinationName = hotelDestinationName;
    }
    public void setHotelId(String hotelId) {
        this.hotelId = hotelId;
    }
    public void setHotelImage(String hotelImage) {
        this.hotelImage = hotelImage;
    }
    public void setHotelLanguage(Language hotelLanguage) {
        this.hotelLanguage = hotelLanguage;
    }
    public void setHotelLoadDate(long hotelLoadDate) {
        this.hotelLoadDate = hotelLoadDate;
    }
    public void setHotelName(String hotelName) {
        this.hotelName = hotelName;
    }
    public void setPushAllowed(boolean pushAllowed) {
        this.pushAllowed = pushAllowed;
    }

    public String getHotelStartpageImageSize() {
        return hotelStartpageImageSize;
    }
    public void setHotelStartpageImageSize(String hotelStartpageImageSize) {
        this.hotelStartpageImageSize = hotelStartpageImageSize;
    }
    public String getHotelStartpageViewType() {
        return hotelStartpageViewType;
    }
    public void setHotelStartpageViewType(String hotelStartpageViewType) {
        this.hotelStartpageViewType = hotelStartpageViewType;
    }

    @Override
    public String toString() {
        // Builds one comma-separated line of name: value pairs, in which null fields print as the
        // text null and languages by their enum name; hotelStartpageImageSize,
        // hotelDestinationImage and pushAllowed are not included.
        StringBuilder ret = new StringBuilder();
        ret.append("hotelId: " + hotelId);
        ret.append(", hotelName: " + hotelName);
        ret.append(", hotelImage: " + hotelImage);
        ret.append(", hotelStartpageViewType: " + hotelStartpageViewType);
        ret.append(", hotelLanguage: " + hotelLanguage);
        ret.append(", hotelDestinationId: " + hotelDestinationId);
        ret.append(", hotelDestinationName: " + hotelDestinationName);
        ret.append(", hotelDestinationLanguage: " + hotelDestinationLanguage);
        ret.append(", hotelLoadDate: " + hotelLoadDate);
        return ret.toString();
    }
}
