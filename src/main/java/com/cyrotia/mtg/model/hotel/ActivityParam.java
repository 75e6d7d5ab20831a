/*
 * Collects string key names as shared constants, so code that writes a value under a key and code
 * that reads it agree on the exact spelling; as interface fields they are compile-time constants
 * inlined into every user.
 */
package com.cyrotia.mtg.model.hotel;

public interface ActivityParam {
	public final static String DESTINATION_ID_KEY = "destinationId";
	public final static String HOTEL_ID_KEY = "hotelId";
	public final static String POI_ID_KEY = "poiId";
	public final static String IS_OFFERS_NODE_KEY = "isOffersNode";	
	public final static String COUPON_ID_KEY = "couponId";	
	public final static String ADVERTISEMENT_ID_KEY = "adId";
	public final static String NODE_ID_KEY = "nodeId";	
	public final static String IMAGE_ID_KEY = "imageId";	
	public final static String CITY_ID_KEY = "cityId";
	public final static String ACTIVITY_TITLE_KEY = "activityTitle";
	public final static String COUPON_LIST_KEY = "couponList";
	public final static String NODE_LIST_KEY = "nodeList";
	public final static String IMAGES_LIST_KEY = "imagesList";
	public final static String VIDEO_PATH_KEY = "videoPath";
	public final static String POI_LIST_KEY = "poiList";
	public final static String ADV_LIST_KEY = "advList";
	public final static String TOP_ADV_LIST_KEY = "topAdvList";
	
	public static final String PHONES = "phones";
	public static final String DOCUMENT_NUMBER = "documentNumber";
	public static final String CALL_BACK_AFTER_LOGIN = "callBackAfterLogin";


	public final static String LIST_VIEW_TYPE_KEY = "listViewType";
    /**
     * The value is snake_case while most other values here are camelCase; compare against the
     * constant rather than a retyped string.
     */
    public final static String NO_FILTER = "no_filter";


	public final static String START_DOWNLOAD_KEY = "startDownload";

	public final static String SHOW_HOTELS_KEY = "showHotels";
	public final static String SHOW_PARTNERS_KEY = "showPartners";
	public final static String NO_ACTION_KEY = "noAction";

	public final static String HREF = "href";
	public final static String BACKGROUND_NODE_ID_KEY = "backgroundNodeId";

	/**
	 * JOURNAL_INFO and JOURNAL_YEAR have values beginning "jurnal_" while JOURNAL_MONTH begins
	 * "journal_", so any writer and reader of these keys must use the constants to match.
	 */
	public static final String JOURNAL_INFO = "jurnal_info";
	public static final String JOURNAL_MONTH = "journal_month";
	public static final String JOURNAL_YEAR = "jurnal_year";
    public final static String SHOW_JOURNAL_BUTTON_KEY = "showJournalButton";

	public final static String USER_POI_KEY = "userPoi";
	/**
	 * USER_POI_DATE and USER_POI_DATES differ only by a trailing s, so mixing them up still
	 * compiles and silently targets the other key.
	 */
	public final static String USER_POI_DATE = "userPoiDate";
	public final static String USER_POI_DATES = "userPoiDates";

    public final static String POI_FILTERS = "poiFilters";

    public final static String DELETE_COMMENT_POSITION = "deleteCommentPosition";

	public final static String FEEDBACK_NODES_LIST = "feedbackNodesList";
}
