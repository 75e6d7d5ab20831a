/*
 * Holds the settings of one business record: identity and links to a region, destination, contact,
 * partner and point of interest, plus display options for galleries, list views and the start
 * page. It also carries media sizes per language, sync and publish status, and feature flags. The
 * constructor sets the defaults, and several getters create a missing collection or fall back to a
 * default value, so callers seldom see null there. Besides plain field access, this class also
 * implements PStatus and HasMedia, and isHotel always returns true.
 */
package com.cyrotia.model;

import com.cyrotia.mtg.model.hotel.HasMedia;
import com.cyrotia.mtg.model.hotel.Question;
import com.cyrotia.mtg.model.misc.Language;
import com.cyrotia.mtg.model.misc.RegionLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Business implements PStatus, HasMedia {
	/**
	 * Price category values; these fields are static but not final, so any code can reassign them.
	 */
	public static int PRCAT_1 = 1;
	public static int PRCAT_2 = 2;
	public static int PRCAT_3 = 3;
	public static int PRCAT_4 = 4;
	public static int PRCAT_5 = 5;

    public enum STARTPAGE_IMAGE_SIZE {
        cover, contain
    }
    public enum STARTPAGE_VIEW_TYPE {
        locked, fullpage, halfpage
    }

    private boolean chatAllowed;
    private ImageFile logo;
    private ImageFile background;
    private BUZ_TYPE type;
    private RegionLocation region;
    private String destinationId;
    private String id;
    private String contactId;
    private String password;
    private boolean pushEnabled;
    /**
     * Public and never created here, so it may be null unless setParams was called.
     */
    public Map<String, Object> params;
    private List<Question> userProfile;
    private String qrUrl;
    /**
     * Null until getLanguages or setLanguages runs.
     */
    private List<Language> languages = null;
    private SyncStatus status;
    private boolean released;
    private boolean enableFiles;
    private boolean enableVideos;
    private long mediaSize;
    private Map<Language, Long> langMediaSizes;
    private String poiId;
    private String partnerId;
    /**
     * Starts at 1 and is set to 1 again in the constructor.
     */
    private int fileServerId = 1;
    private DSTR_TYPE distr;

    // list view params
    private StructureNode.LVIEW_TYPE lview;
    private StructureNode.LVIEW_SUBTYPE lviewSubType;
    /**
     * Colours are stored as hex strings such as "#FFFFFF".
     */
    private String galleryFontColor = "#FFFFFF";
    private String galleryBGColor = "#CECECE";
    private String galleryGradientBGColor = "#808080";
    private int imageInterval;
    /**
     * No default is set, so getPStatus returns null until setPStatus is called.
     */
    private PStatus.STATUS pstatus;
    /**
     * Zero is the default and lies outside the PRCAT_1 to PRCAT_5 values, so it means no category
     * has been chosen.
     */
    private int priceCategory = 0;
    private STARTPAGE_VIEW_TYPE startpageViewType;
    private STARTPAGE_IMAGE_SIZE startpageImageSize;
    private String mapNodeImageUrl;

    /**
     * Repeats several field initialisers and adds the rest of the defaults: gallery list view with
     * GRID0, a 5 image interval, sync status New, fullpage start page with cover images. The
     * media-size map is a TreeMap, so its keys follow the Language enum's order.
     */
    public Business() {
        priceCategory = 0;
        imageInterval = 5;
        galleryGradientBGColor = "#808080";
        galleryBGColor = "#CECECE";
        galleryFontColor = "#FFFFFF";
        lviewSubType = StructureNode.LVIEW_SUBTYPE.GRID0;
        lview = StructureNode.LVIEW_TYPE.GALLERY;
        fileServerId = 1;
        status = SyncStatus.New;
        langMediaSizes = new TreeMap<Language, Long>();
        startpageViewType = STARTPAGE_VIEW_TYPE.fullpage;
        startpageImageSize = STARTPAGE_IMAGE_SIZE.cover;
    }

    public ImageFile getBackground() {
        return background;
    }

    public String getContactId() {
        return contactId;
    }

    public String getDestinationId() {
        return destinationId;
    }

    public DSTR_TYPE getDistr() {
        return distr;
    }

    public int getFileServerId() {
        return fileServerId;
    }

    public String getGalleryBGColor() {
        return galleryBGColor;
    }

    public String getGalleryFontColor() {
        return galleryFontColor;
    }

    public String getGalleryGradientBGColor() {
        return galleryGradientBGColor;
    }

    @Override
    public String getId() {
        return id;
    }

    public int getImageInterval() {
        return imageInterval;
    }

    @Override
    public Map<Language, Long> getLangMediaSizes() {
        // Reached only after setLangMediaSizes(null), since the constructor creates a TreeMap; the
        // replacement is a HashMap, so key order is then no longer sorted.
        if (langMediaSizes == null) {
            langMediaSizes = new HashMap<Language, Long>();
        }
        return langMediaSizes;
    }

    public List<Language> getLanguages() {
        // Created on demand so the returned list can be added to directly.
        if (languages == null) {
            languages = new ArrayList<Language>();
        }
        return languages;
    }

    public ImageFile getLogo() {
        return logo;
    }

    public StructureNode.LVIEW_TYPE getLview() {
        return lview;
    }

    public StructureNode.LVIEW_SUBTYPE getLviewSubType() {
        // Falls back to GRID0 if the value was set to null, and stores it so later calls return
        // the same value.
        if (lviewSubType == null) {
            lviewSubType = StructureNode.LVIEW_SUBTYPE.GRID0;
        }
        return lviewSubType;
    }

    public String getMapNodeImageUrl() {
        return mapNodeImageUrl;
    }

    @Override
    public long getMediaSize() {
        return mediaSize;
    }

    /**
     * Returns the field as is, possibly null; unlike the lists here it is not created on demand.
     */
    public Map<String, Object> getParams() {
        return params;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPassword() {
        return password;
    }

    public String getPoiId() {
        return poiId;
    }

    @Override
    public PStatus.STATUS getPStatus() {
        return pstatus;
    }

    public int getPriceCategory() {
        return priceCategory;
    }

    public String getQrUrl() {
        return qrUrl;
    }

    public RegionLocation getRegion() {
        return region;
    }

    public STARTPAGE_IMAGE_SIZE getStartpageImageSize() {
        return startpageImageSize;
    }

    public STARTPAGE_VIEW_TYPE getStartpageViewType() {
        return startpageViewType;
    }

    public SyncStatus getStatus() {
        return status;
    }

    public BUZ_TYPE getType() {
        return type;
    }

    /**
     * May return null; there is no lazy creation for this list.
     */
    public List<Question> getUserProfile() {
        return userProfile;
    }

    public boolean isChatAllowed() {
        return chatAllowed;
    }

    public boolean isEnableFiles() {
        return enableFiles;
    }

    public boolean isEnableVideos() {
        return enableVideos;
    }

    @Override
    public boolean isHotel() {
        return true;
    }

    public boolean isPushEnabled() {
        return pushEnabled;
    }

    public boolean isReleased() {
        return released;
    }

    public void setBackground(ImageFile background) {
        this.background = background;
    }

    public void setChatAllowed(boolean chatAllowed) {
        this.chatAllowed = chatAllowed;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public void setDestinationId(String destinationId) {
        this.destinationId = destinationId;
    }

    public void setDistr(DSTR_TYPE distr) {
        this.distr = distr;
    }

    public void setEnableFiles(boolean enableFiles) {
        this.enableFiles = enableFiles;
    }

    public void setEnableVideos(boolean enableVideos) {
        this.enableVideos = enableVideos;
    }

    public void setFileServerId(int fileServerId) {
        this.fileServerId = fileServerId;
    }

    public void setGalleryBGColor(String galleryBGColor) {
        this.galleryBGColor = galleryBGColor;
    }

    public void setGalleryFontColor(String galleryFontColor) {
        this.galleryFontColor = galleryFontColor;
    }

    public void setGalleryGradientBGColor(String galleryGradientBGColor) {
        this.galleryGradientBGColor = galleryGradientBGColor;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImageInterval(int imageInterval) {
        this.imageInterval = imageInterval;
    }

    @Override
    public void setLangMediaSizes(Map<Language, Long> langMediaSizes) {
        this.langMediaSizes = langMediaSizes;
    }

    public void setLanguages(List<Language> languages) {
        this.languages = languages;
    }

    public void setLogo(ImageFile logo) {
        this.logo = logo;
    }

    public void setLview(StructureNode.LVIEW_TYPE lview) {
        this.lview = lview;
    }

    public void setLviewSubType(StructureNode.LVIEW_SUBTYPE lviewSubType) {
        this.lviewSubType = lviewSubType;
    }

    public void setMapNodeImageUrl(String mapNodeImageUrl) {
        this.mapNodeImageUrl = mapNodeImageUrl;
    }

    @Override
    public void setMediaSize(long mediaSize) {
        this.mediaSize = mediaSize;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPoiId(String poiId) {
        this.poiId = poiId;
    }

    @Override
    public void setPStatus(PStatus.STATUS pstatus) {
        this.pstatus = pstatus;
    }

    public void setPriceCategory(int priceCategory) {
        this.priceCategory = priceCategory;
    }

    public void setPushEnabled(boolean pushEnabled) {
        this.pushEnabled = pushEnabled;
    }

    public void setQrUrl(String qrUrl) {
        this.qrUrl = qrUrl;
    }

    public void setRegion(RegionLocation region) {
        this.region = region;
    }

    public void setReleased(boolean released) {
        this.released = released;
    }

    public void setStartpageImageSize(STARTPAGE_IMAGE_SIZE startpageImageSize) {
        this.startpageImageSize = startpageImageSize;
    }

    public void setStartpageViewType(STARTPAGE_VIEW_TYPE startpageViewType) {
        this.startpageViewType = startpageViewType;
    }

    /**
     * @param status the status to set
     */
    public void setStatus(SyncStatus status) {
        this.status = status;
    }

    public void setType(BUZ_TYPE type) {
        this.type = type;
    }

    public void setUserProfile(List<Question> userProfile) {
        this.userProfile = userProfile;
    }

    /**
     * Business kinds; only htl is explained, as hotel.
     */
    public enum BUZ_TYPE {
        htl, buz, sales, info
        // htl hotel
    }

	/**
	 * Distribution kind; prtn is the only value and distr stays null until set.
	 */
	public enum DSTR_TYPE {
		prtn
	}
}
