/*
 * Collects activity class names as string constants; each value starts with a dot and carries no
 * package, so it names a class only once a package prefix is joined in front of it.
 */
package com.cyrotia.mtg.model.hotel;

/**
 * Interface fields are implicitly public static final, so the written modifiers change nothing and
 * every value is a compile-time constant inlined into the code that uses it.
 */
public interface ActivityClassName
{
	/**
	 * Unlike the rest, ROUTE has no ".hotels" segment, so it sits directly under whatever prefix
	 * is joined.
	 */
	final static String ROUTE = ".FastMapActivity";
	
	final static String NODE_LIST = ".hotels.HotelInfoListActivity";
	final static String NODE_GRID = ".hotels.HotelInfoServicesActivity";
	final static String ADV_GRID = ".hotels.HotelInfoAdvertisementsGridActivity";
	final static String POI_INFO = ".hotels.HotelInfoPOIActivity";
	final static String POI_GRID = ".hotels.HotelInfoPOIStaticGridActivity";
    /**
     * POI_GRID and POI_GRID_NO_FILTER name two different classes, so the choice between them
     * selects a different class, not a setting on one.
     */
    final static String POI_GRID_NO_FILTER = ".hotels.HotelInfoPOIGridActivity";
	final static String NODE_INFO = ".hotels.HotelInfoInformationActivity";

    final static String NODE_FEEDBACK = ".hotels.HotelInfoQuestionnaireActivity";
	
	final static String NODE_IMAGES_LIST = ".hotels.HotelInfoImagesListActivity";

	final static String NODE_REQUEST = ".hotels.HotelInfoRequestActivity";
	
	final static String PLACES_LIST = ".hotels.HotelInfoPlacesListActivity";

	final static String ADVERTISEMENT = ".hotels.HotelInfoAdvertisementActivity";
	final static String COUPON_ACTIVATION = ".hotels.HotelInfoCouponActivationActivity";
	final static String ROUTE_GRID = ".hotels.HotelInfoRouteGridActivity";
	
	final static String VIDEO = ".hotels.SlideShowVideoHelpActivity";

	final static String BANNERS_LIST = ".hotels.HotelInfoBannersListActivity";
	
	final static String OFFERS_LIST = ".hotels.HotelInfoOffersListActivity";

	final static String CONTACTS = ".hotels.HotelInfoContactsActivity";
	
	final static String POI_INFO_BUSINESS = ".hotels.HotelInfoPOIBusinessActivity";
}
