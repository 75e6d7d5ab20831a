/*
 * Holds one destination's settings as a mutable bean: app links, gallery colours, list layout, map
 * areas, logos, languages and media sizes. Several getters (getDestinationInfo, getLanguages,
 * getLocation, getMaps, getParams, getLangMediaSizes, getLviewSubType) replace a null field with
 * an empty object or a default and keep it. Callers can therefore change the returned object
 * directly, and the change stays in the destination. The static getTitle reads a name from the
 * per-language details in DestinationInfo and falls back across languages. getPublicLanguages
 * falls back to the plain languages field when no public list is set.
 */
package com.cyrotia.model;

import com.cyrotia.mtg.model.hotel.HasMedia;
import com.cyrotia.mtg.model.misc.Language;
import com.cyrotia.mtg.model.misc.Location;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Destination implements HasMedia {

  private String androidLink;
  private Map<String, String> params;
  private String appPrimaryColor;
  private String contentDestination;
  private String countryId;
  private DestinationInfo destinationInfo ;
  public static  final String EMPTY_DESTINATIONID = "6013cb190c0ab3a3829adfdc";
  /**
   * The three gallery colours are hex RGB strings, and each keeps its default until its setter
   * replaces it.
   */
  private String galleryBGColor = "#CECECE";
  private String galleryFontColor = "#FFFFFF";
  private String galleryGradientBGColor = "#3F51B5";
  private String id;
  private String iosLink;
  private List<Language> languages;
  private Location location;
  private ImageFile logo;
  /**
   * New destinations start with the GALLERY layout and the GRID0 subtype.
   */
  private StructureNode.LVIEW_TYPE lview = StructureNode.LVIEW_TYPE.GALLERY;
  private StructureNode.LVIEW_SUBTYPE lviewSubType = StructureNode.LVIEW_SUBTYPE.GRID0;
  private List<MapArea> maps;
  private long mediaSize;
  private String name;
  private String password;
  private String qrUrl;
  private String replacedByDestination;
  private String salesOfDestination;
  private ImageFile secondLogo;
  private String slug;
  private SyncStatus status = SyncStatus.New;
  /**
   * Starts at 2 and stays there until setTimeZoneGmtShift is called; nothing here checks its
   * range.
   */
  private int timeZoneGmtShift = 2;
  private int zoom;
  private boolean enableFiles = true;
  private boolean enableVideos = true;
  /**
   * Starts as a TreeMap, so it iterates in Language order, but getLangMediaSizes replaces a null
   * with a HashMap, which has no such order.
   */
  private Map<Language, Long> langMediaSizes = new TreeMap<>();
  public boolean pushEnabled;
  /**
   * Starts at 5; the setter accepts any int, including zero or negative values.
   */
  private int imageInterval = 5;

  private boolean advertisementPlaceHolder = false;

  private List<Language> publicLanguages;

  private long adsMediaSize;

  /**
   * Returns null when the destination is null or its details map is null or empty. Because
   * getDestinationInfo creates an empty DestinationInfo when none is set, calling this can attach
   * one to the destination as a side effect.
   */
  public static String getTitle(Destination destination, Language lang) {
    if (destination == null
        || destination.getDestinationInfo() == null
        || destination.getDestinationInfo().getDetails() == null
        || destination.getDestinationInfo().getDetails().size() == 0)
      return null;
    // The exact requested language wins, when it has details.
    DestinationDetails destinationDetails = destination.getDestinationInfo().getDetails().get(lang);
    if (destinationDetails != null) {
      return destinationDetails.getName();
    }

    // Fallback follows Language declaration order. For example, if details exist only for the
    // second and fourth constants and the requested language is missing, the name comes from the
    // second.
    for (Language language : Language.values()) {
      DestinationDetails destinationDetailsLang =
          destination.getDestinationInfo().getDetails().get(language);
      if (destinationDetailsLang != null) {
        return destinationDetailsLang.getName();
      }
    }
    return null;
  }

  public long getAdsMediaSize() {
    return adsMediaSize;
  }

  public String getAndroidLink() {
    return androidLink;
  }

  public String getAppPrimaryColor() {
    return appPrimaryColor;
  }

  public String getContentDestination() {
    return contentDestination;
  }

  public String getCountryId() {
    return countryId;
  }

  /**
   * Lazily creates and stores an empty DestinationInfo, so this getter does not return null unless
   * the field is reassigned between calls.
   */
  public DestinationInfo getDestinationInfo() {
    if (destinationInfo == null){
      destinationInfo = new DestinationInfo();
    }
    return destinationInfo;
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

  public String getIosLink() {
    return iosLink;
  }

  @Override
  public Map<Language, Long> getLangMediaSizes() {
    // A null here, from setLangMediaSizes(null) for example, is replaced by a HashMap rather than
    // the TreeMap used at construction.
    if (langMediaSizes == null) {
      langMediaSizes = new HashMap<>();
    }
    return langMediaSizes;
  }

  public List<Language> getLanguages() {
    if (languages == null){
      languages = new ArrayList<>();
    }
    return languages;
  }

  public Location getLocation() {
    if (location == null){
      location = new Location();
    }
    return location;
  }

  public ImageFile getLogo() {
    return logo;
  }

  public StructureNode.LVIEW_TYPE getLview() {
    return lview;
  }

  public StructureNode.LVIEW_SUBTYPE getLviewSubType() {
    // Restores GRID0 when null was set, so setLviewSubType(null) reads back as GRID0.
    if (lviewSubType == null) {
      lviewSubType = StructureNode.LVIEW_SUBTYPE.GRID0;
    }

    return lviewSubType;
  }

  public List<MapArea> getMaps() {
    if (maps == null){
      maps = new ArrayList<>();
    }
    return maps;
  }

  @Override
  public long getMediaSize() {
    return mediaSize;
  }

  public String getName() {
    return name;
  }

  public Map<String, String> getParams() {
    if (params == null){
      params = new HashMap<>();
    }
    return params;
  }

  public String getPassword() {
    return password;
  }

  public List<Language> getPublicLanguages() {
    // Returns the languages field itself rather than getLanguages(), so the result is null when
    // neither list has been set. It can also be a live list that callers then modify.
    if (publicLanguages == null || publicLanguages.isEmpty()) {
      return languages;
    }
    return publicLanguages;
  }

  public String getQrUrl() {
    return qrUrl;
  }

  public String getReplacedByDestination() {
    return replacedByDestination;
  }

  public String getSalesOfDestination() {
    return salesOfDestination;
  }

  public ImageFile getSecondLogo() {
    return secondLogo;
  }

  public String getSlug() {
    return slug;
  }

  public SyncStatus getStatus() {
    return status;
  }

  public int getTimeZoneGmtShift() {
    return timeZoneGmtShift;
  }

  public int getZoom() {
    return zoom;
  }

  public boolean isAdvertisementPlaceHolder() {
    return advertisementPlaceHolder;
  }

  public boolean isEnableFiles() {
    return enableFiles;
  }

  public boolean isEnableVideos() {
    return enableVideos;
  }

  @Override
  public boolean isHotel() {
    // A destination always reports false here, which tells HasMedia users it is not a hotel.
    return false;
  }

  public boolean isPushEnabled() {
    return pushEnabled;
  }

  public void setAdsMediaSize(long adsMediaSize) {
    this.adsMediaSize = adsMediaSize;
  }

  public void setAdvertisementPlaceHolder(boolean advertisementPlaceHolder) {
    this.advertisementPlaceHolder = advertisementPlaceHolder;
  }

  public void setAndroidLink(String androidLink) {
    this.androidLink = androidLink;
  }

  public void setAppPrimaryColor(String appPrimaryColor) {
    this.appPrimaryColor = appPrimaryColor;
  }

  public void setContentDestination(String contentDestination) {
    this.contentDestination = contentDestination;
  }

  public void setCountryId(String countryId) {
    this.countryId = countryId;
  }

  public void setDestinationInfo(DestinationInfo destinationInfo) {
    // Null is accepted; the next getDestinationInfo() call replaces it with a fresh empty
    // instance.
    this.destinationInfo = destinationInfo;
  }

  public void setEnableFiles(boolean enableFiles) {
    this.enableFiles = enableFiles;
  }

  public void setEnableVideos(boolean enableVideos) {
    this.enableVideos = enableVideos;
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

  public void setIosLink(String iosLink) {
    this.iosLink = iosLink;
  }

  @Override
  public void setLangMediaSizes(Map<Language, Long> langMediaSizes) {
    this.langMediaSizes = langMediaSizes;
  }

  public void setLanguages(List<Language> languages) {
    this.languages = languages;
  }

  public void setLocation(Location location) {
    this.location = location;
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

  public void setMaps(List<MapArea> maps) {
    this.maps = maps;
  }

  @Override
  public void setMediaSize(long mediaSize) {
    this.mediaSize = mediaSize;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setParams(Map<String, String> params) {
    this.params = params;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public void setPublicLanguages(List<Language> publicLanguages) {
    this.publicLanguages = publicLanguages;
  }

  public void setPushEnabled(boolean pushEnabled) {
    this.pushEnabled = pushEnabled;
  }

  public void setQrUrl(String qrUrl) {
    this.qrUrl = qrUrl;
  }

  public void setReplacedByDestination(String replacedByDestination) {
    this.replacedByDestination = replacedByDestination;
  }

  public void setSalesOfDestination(String salesOfDestination) {
    this.salesOfDestination = salesOfDestination;
  }

  public void setSecondLogo(ImageFile secondLogo) {
    this.secondLogo = secondLogo;
  }

  public void setSlug(String slug) {
    this.slug = slug;
  }

  public void setStatus(SyncStatus status) {
    this.status = status;
  }

  public void setTimeZoneGmtShift(int timeZoneGmtShift) {
    this.timeZoneGmtShift = timeZoneGmtShift;
  }

  public void setZoom(int zoom) {
    this.zoom = zoom;
  }
}
