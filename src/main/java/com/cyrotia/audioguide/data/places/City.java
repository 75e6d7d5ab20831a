/*
 * Data record for one city, filled by Gson from the JSON keys named in the annotations, and
 * exposing id, name and image through ILabelledImage. Two fields have no SerializedName and hold
 * list display state: the row type the item is drawn as, and whether it is expanded. Media size
 * and radius start with defaults that stay in place when the JSON lacks those keys.
 */
package com.cyrotia.audioguide.data.places;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.cyrotia.mtg.model.mobile.ILabelledImage;
import com.cyrotia.mtg.model.mobile.LatLng;

public class City implements ILabelledImage {

    /**
     * Distinct values stored in guiViewType to mark a plain item, a header or a map-link row.
     */
    public static final int VIEW_TYPE_ITEM          = 0;
    public static final int VIEW_TYPE_HEADER        = 1;
    public static final int VIEW_TYPE_LINK_TO_MAP   = 2;

    @SerializedName("appPrimaryColor")
    private String appPrimaryColor;
    @SerializedName("countryId")
    private String countryId;
    @SerializedName("countryName")
    private String countryName;
    @SerializedName("fetched_at")
    private String fetched_at;
    @SerializedName("id")
    private String id;
    @SerializedName("img")
    @Expose
    private String img;
    @SerializedName("location")
    private LatLng location;
    @SerializedName("logo")
    private String logo;
    @SerializedName("name")
    private String name;
    @SerializedName("unionId")
    private String unionId;
    @SerializedName("unionName")
    private String unionName;

    /**
     * Starts as VIEW_TYPE_ITEM and is changed through setGuiViewType.
     */
    private int guiViewType = VIEW_TYPE_ITEM;
    private boolean isExpanded = false;

    /**
     * The default is 200*1024*1024 = 209,715,200. Gson keeps it when the key is missing, because
     * the implicit no-arg constructor runs this initializer, but an explicit JSON null overwrites
     * it with null.
     */
    @SerializedName("mediaSize")
    private Integer mediaSize = 200*1024*1024;

    /**
     * The default of 50 is kept on a missing key, as with mediaSize. Because the field is an
     * Integer, callers that unbox it must handle a null coming from JSON.
     */
    @SerializedName("radiusKm")
    private Integer radiusKm = 50;

    public final String getAppPrimaryColor() {
        return appPrimaryColor;
    }

    public final String getCountryId() {
        return countryId;
    }

    public final String getCountryName() {
        return countryName;
    }

    public int getGuiViewType() {
        return guiViewType;
    }

    @Override
    public final String getId() {
        return this.id;
    }

    @Override
    public String getImg() {
        return this.img;
    }

    public LatLng getLocation() {
        return location;
    }

    public String getLogo() {
        return this.logo;
    }

    public Integer getMediaSize() {
        return mediaSize;
    }

    @Override
    public final String getName() {
        return this.name;
    }

    public Integer getRadiusKm() {
        return radiusKm;
    }

    public String getUnionId() {
        return unionId;
    }

    public String getUnionName() {
        return unionName;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setAppPrimaryColor(String primaryColor) {
        this.appPrimaryColor = primaryColor;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }

    public void setGuiViewType(int guiViewType) {
        this.guiViewType = guiViewType;
    }

    @Override
    public void setId(String idFromIndex) {
        this.id = idFromIndex;
    }

    @Override
    public void setImg(String imgFromIndex) {
        this.img = imgFromIndex;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setMediaSize(Integer mediaSize) {
        this.mediaSize = mediaSize;
    }

    @Override
    public void setName(String nameFromIndex) {
        this.name = nameFromIndex;
    }

    public void setRadiusKm(Integer radiusKm) {
        this.radiusKm = radiusKm;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public void setUnionName(String unionName) {
        this.unionName = unionName;
    }
}
