package com.cyrotia.audioguide.model;

import com.cyrotia.mtg.model.misc.PoiViewType;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.Poi;

import app.guide.ImageSet;
import app.guide.PoiItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a reduced version of an {@link PoiItem}.
 * POIs can have 1 or more images, stored as ImageSet objects.
 */
public class AGPoiReduced {
    /**
     * These are the values for guiViewType. They are plain ints, and setGuiViewType stores any
     * number without checking it.
     */
    public static final int VIEW_TYPE_ITEM = 0;
    public static final int VIEW_TYPE_HEADER = 1;
    public static final int VIEW_TYPE_JOURNAL_HEADER = 2;

    public static final int VIEW_TYPE_JOURNAL_AFTER_LOGIN_INFO = 3;

    public static final int VIEW_TYPE_WIDE_ITEM = 4;
    private PoiReduced poi;


    /** Default item **/
    private int guiViewType = VIEW_TYPE_ITEM;

    /**
     * Imagesets related to AGPoi
     */
    public List<ImageSet> images;

    /** The distance from the client. Default is -1. */
    private int distance = -1;

    /**
     * Instantiates a new AGPoi reduced.
     *
     * @param poiItem the poi item to be used as a reference for this reduced object
     */
    public AGPoiReduced(PoiItem poiItem) {
        // creates new reduced poi object out of the regular poi object.
        this.poi = new PoiReduced(poiItem.poi);
    }

    /**
     * The copy shares this PoiReduced instance, so changes to it show in both items. Images,
     * distance and view type are not carried over.
     */
    public AGPoiReduced(AGPoiReduced agPoiReduced) {
        this.poi = agPoiReduced.poi;
    }

    public AGPoiReduced(Poi poi) {
        this.poi = new PoiReduced(poi);
    }

    public AGPoiReduced(PoiReduced poiReduced) {
        this.poi = poiReduced;
    }

    /**
     * Equality depends only on poi, and PoiReduced compares ids alone. Two items for the same POI
     * id are equal even when distance or view type differ.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        AGPoiReduced other = (AGPoiReduced) obj;
        if (poi == null) {
            if (other.poi != null)
                return false;
        } else if (!poi.equals(other.poi))
            return false;
        return true;
    }

    /**
     * Gets the coordinates of the referenced POI.
     *
     * @return the coordinates
     */
    public LatLng getCoordinates() {
        return poi.getLocation();
    }

    /**
     * Gets the distance from the client app.
     *
     * @return the distance
     */
    public int getDistance() {
        return distance;
    }

    /**
     * Indicates what sort of view should be used for this item in the list.
     *
     * @return the list item view type
     */
    public int getGuiViewType() {
        return guiViewType;
    }

    /**
     * Gets the id of the referenced Poi.
     *
     * @return the id
     */
    public String getId() {
        return poi.getId();
    }

    /**
     * Gets all images related to this POI. They are built from the photo entries
     * on first use and cached.
     *
     * @return the image sets
     */
    public List<ImageSet> getPhotosList() {

        // The images are built lazily under a lock on the PoiReduced, so copies sharing it are
        // serialized here. Assigning images directly skips this build.
        if (images == null) {
            synchronized (poi) {
                if (images == null) {

                    List<ImageSet> list = new ArrayList<>();
                    for (String[] cur : poi.getPhotos()) {
                        ImageSet set = null;
                        // Null or empty entries are skipped. Two elements give a two-argument
                        // ImageSet and three give a three-argument one. Any other length, for
                        // example 1 or 4, uses only cur[0].
                        if (cur == null || cur.length <= 0) {
                        } else if (cur.length == 2) {
                            set = new ImageSet(cur[0], cur[1]);
                        } else if (cur.length == 3) {
                            set = new ImageSet(cur[0], cur[1], cur[2]);
                        } else {
                            set = new ImageSet(cur[0]);
                        }
                        if (set != null) {
                            list.add(set);
                        }

                    }
                    // The list is cached after the loop, so later calls skip the rebuild. Photos
                    // changed afterwards are not reflected.
                    images = list;
                }
            }
        }
        return images;
    }

    /**
     * Returns a new list holding one mobileUrl per image set, in photo order. No photos gives an
     * empty list.
     */
    public List<String> getFullSizeImagesList() {
        List<ImageSet> photosList = getPhotosList();
        List<String> list = new ArrayList<>();
        for (ImageSet set : photosList) {
            list.add(set.mobileUrl);
        }
        return list;
    }

    /**
     * Returns a new list holding one thumbUrl per image set, in the same order as
     * getFullSizeImagesList.
     */
    public List<String> getThumbnailsList() {
        List<ImageSet> photosList = getPhotosList();
        List<String> list = new ArrayList<>();
        for (ImageSet set : photosList) {
            list.add(set.thumbUrl);
        }
        return list;
    }


    /**
     * Gets the reduced POI referenced by this item.
     *
     * @return a POI object (reduced)
     */
    public PoiReduced getPoi() {
        return poi;
    }

    /**
     * Gets the representation type of the POI for GUI definition
     *
     * @return the poi view type
     */
    public PoiViewType getPoiViewType() {
        return poi.getViewType();
    }

    /**
     * Gets the title of this reduced POI.
     *
     * @return the title
     */
    public String getTitle() {
        return poi.getTitle();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // This matches equals by hashing only poi. For example, a null poi gives 31*1 + 0 = 31.
        result = prime * result + ((poi == null) ? 0 : poi.hashCode());
        return result;
    }

    /**
     * Sets the distance from the client.
     *
     * @param distance the distance
     */
    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setGuiViewType(int guiViewType) {
        this.guiViewType = guiViewType;
    }

    @Override
    public String toString() {
        // getId dereferences poi, so this requires a non-null poi.
        return getId() + " " + getCoordinates() + " " + getTitle();
    }

}
