/*
 * Wraps a Poi model as a map point placed at the poi's location. Most getters delegate to the Poi.
 * Photo names become image sets under a poi/1/<id>/ prefix; they are built lazily and cached in
 * fields, under a lock on the Poi. Equality and hash code depend only on the Poi.
 */
package app.guide;

import android.text.Html;

import com.cyrotia.audioguide.data.favorites.FavoritePoi;
import com.cyrotia.audioguide.json.NodeDocWrapper;
import com.cyrotia.model.AudioFile;
import com.cyrotia.model.VideoFile;
import com.cyrotia.mtg.model.misc.PoiViewType;
import com.cyrotia.mtg.model.misc.QRCodeData;
import com.cyrotia.mtg.model.mobile.ILabelledImage;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.Poi;
import com.cyrotia.mtg.model.mobile.contact.Contact;
import com.cyrotia.mtg.model.mobile.geometry.CircleArea;
import com.cyrotia.mtg.model.mobile.geometry.IArea;
import com.cyrotia.mtg.model.mobile.geometry.PolygonArea;

import app.settings.AppState;
import geometry.Circle;
import geometry.Coordinate2;
import geometry.Polygon2;
import geometry.Shape;

import java.util.ArrayList;
import java.util.List;

/** 
 * Point of interest.  
 * 
 */
public class PoiItem extends LocationPoint implements ILabelledImage {

    /**
     * Returns the text up to its last non-whitespace character. Null gives an empty string,
     * all-whitespace text gives an empty sequence, and ab followed by a space and a newline gives
     * ab.
     */
    public static CharSequence trimTrailing(CharSequence text) {

        if (text == null) {
            return "";
        }
        // cut off trailing whitespace
        int lastIdx = text.length();

        // Walks backwards, moving lastIdx onto each whitespace char, and stops at the first other
        // char. lastIdx stays at the length when nothing trails.
        for (int i = text.length() - 1; i >= 0; i--) {
            char ch = text.charAt(i);
            if (Character.isWhitespace(ch)) {
                lastIdx = i;
                continue;
            }
            break;
        }

        return text.subSequence(0, lastIdx);
    }

    /**
     * Returned by getTypeCode when neither the no-money case nor the web case applies; it is 0
     * until a caller sets it.
     */
    public int fallbackType = 0;

    public boolean selected;

    /**
     * Cache filled by getMainImageSet. It stays null while the poi has no main photos, so each
     * call then reads them again.
     */
    public ImageSet mainImage;

    /**
     * Photo image sets, built lazily.
     * The field can remain null - use getPhotoImages() instead.
     */
    public List<ImageSet> photoImages;
    /**
     * Backing model that most getters read. It is also the lock for the lazy image caches and the
     * only input to equals and hashCode.
     */
    public Poi poi;

    /**
     * Shapes from buildAreas. They are null when the poi has no area list; the favorite and node
     * constructors never set them.
     */
    public List<Shape> areas;

    /**
     * Set once the POI's map marker has been made.
     */
    public boolean initialized;

    /**
     * Set while the POI's marker is hidden from the map; hidden markers are not clustered.
     */
    public boolean hidden;

    /**
     * Title and body text, the text a search word is looked for in.
     */
    public String getSearchText() {
        return getTitle() + " " + getBodyText();
    }

    /**
     * A temporal (user journal) POI has a millisecond timestamp as its id.
     */
    public boolean isTemporal() {
        // Digits only, so an id of 12345 is temporal while a12 or a null id is not.
        return getId() != null && getId().matches("\\d+");
    }

    public boolean isLocationMissing() {
        // The point (0, 0) counts as missing, as does a null location.
        return latLng == null || (latLng.getLat() == 0 && latLng.getLng() == 0);
    }

    /**
     * Made on this device, so its media files are on local storage.
     */
    public boolean isLocal() {
        // Compares this device's Android id with the device id recorded on the poi.
        return AppState.instance.getAndroidId().equals(poi.getDeviceId());
    }

    /**
     * The POI's photos, audio and video files together.
     */
    public List<Object> getContent() {
        // Photos come first as ImageSet objects, then audio, then video; null audio or video lists
        // are skipped.
        List<Object> content = new ArrayList<Object>(getPhotoImages());
        if (getAudioFiles() != null) content.addAll(getAudioFiles());
        if (getVideoFiles() != null) content.addAll(getVideoFiles());
        return content;
    }

    /**
     * The audio file a playlist plays for this POI, or null.
     */
    public AudioFile getMediaEntry() {
        List<AudioFile> files = getAudioFiles();
        return files == null || files.isEmpty() ? null : files.get(0);
    }
    
    public String getBoard() {
        return this.poi.getBoard();
    }

    /**
     * Returns the node's contact information or null.
     * @return node's contact information or null
     */
    public Contact getContact() {
        return poi.getContact();
    }

    /**
     * One mobile URL per photo image set, in photo order; empty when there are no photos.
     */
    public List<String> getMobileUrls() {
        List<ImageSet> photoImages2 = getPhotoImages();
        List<String> images = new ArrayList<String>();
        for (ImageSet ims : photoImages2) {
            images.add(ims.getMobileUrl());
        }
        return images;
    }

    /**
     * Replaces areas with geometry shapes made from the poi's area models. A null list sets areas
     * to null, and area types other than circle and polygon are dropped.
     */
    public final void buildAreas(List<IArea> poiAreas) {
        List<Shape> shapes = null;

        if (poiAreas != null) {
            shapes = new ArrayList<Shape>();
            for (IArea area : poiAreas) {
                Shape shape = null;
                if (area instanceof CircleArea) {
                    CircleArea circleArea = (CircleArea) area;
                    LocationPoint center = new LocationPoint(circleArea.getCenter());
                    Double radius = circleArea.getRadius();
                    // A zero or negative radius is replaced by 30, so a radius of -5 becomes 30.
                    if (radius <= 0) {
                        radius = 30d;
                    }
                    shape = new Circle(center, radius);
                } else if (area instanceof PolygonArea) {
                    PolygonArea polygonArea = (PolygonArea) area;
                    LatLng[] points = polygonArea.getPoints();
                    List<Coordinate2> coordinates = new ArrayList<Coordinate2>();
                    for (int i = 0; i < points.length; i++) {
                        coordinates.add(new LocationPoint(points[i]));
                    }
                    shape = new Polygon2(coordinates.toArray(new LocationPoint[1]));
                }

                if (shape != null) {
                    shapes.add(shape);
                }

            }
        }

        areas = shapes;

    }

    /**
     * Builds a standard-view Poi from a favorite. A single default photo name serves as both the
     * photo list and the main photo.
     */
    public PoiItem(FavoritePoi fav) {
        super(new LatLng(fav.lat, fav.lng));
        this.poi = new Poi();
        poi.setId(fav.id);
        poi.setLocation(new LatLng(fav.lat, fav.lng));
        poi.setTitle(fav.name);
        poi.setBody(fav.description);
        poi.setViewType(PoiViewType.standard);
        ArrayList<String[]> photos = new ArrayList<String[]>();
        String[] url = {"default_fav_poi_image-mobile.jpg"};
        photos.add(url);
        poi.setPhotos(photos);
        poi.setMainPhotos(url);
    }

    /**
     * Builds a node-view Poi from a node document, copying its images and main images.
     */
    public PoiItem(NodeDocWrapper element) {
        super(new LatLng(element.getLat(), element.getLng()));
        this.poi = new Poi();
        poi.setId(element.getId());
        poi.setLocation(new LatLng(element.getLat(), element.getLng()));
        poi.setTitle(element.getName());
        poi.setBody(element.getDescription());
        poi.setViewType(PoiViewType.node);
        poi.setPhotos(element.getImages());
        poi.setMainPhotos(element.getMainImages());
    }

    /**
     * Adopts the given Poi and its location, and builds areas from its area list.
     */
    public PoiItem(Poi poi) {
        super(poi.getLocation());
        this.poi = poi;
        buildAreas(poi.getAreas());
    }

    /**
     * Shares the other item's Poi object instead of copying it, so both items lock on the same Poi
     * and compare equal. Cached image sets, selection, hidden state and fallback type are not
     * carried over and start fresh.
     */
    public PoiItem(PoiItem another) {
        super(another.poi.getLocation());
        this.poi = another.poi;

        buildAreas(another.poi.getAreas());
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires an exact class match, so a subclass instance never equals a PoiItem. The rest
        // compares only the Poi, null-safely.
        if (PoiItem.class != obj.getClass()) {
            return false;
        }
        PoiItem other = (PoiItem) obj;
        if (poi == null) {
            if (other.poi != null) {
                return false;
            }
        } else if (!poi.equals(other.poi)) {
            return false;
        }
        return true;
    }

    /**
     * Returns the mobile URL of the main image, else of the first photo, or null.
     */
    public String getMainImageUrl() {
        ImageSet ims = getMainImageSet();
        if (ims != null) {
            return ims.getMobileUrl();
        }
        List<String> urls = getMobileUrls();
        return !urls.isEmpty() ? urls.get(0) : null;
    }

    @Override
    public String getId() {
        return poi.getId();
    }

    @Override
    public String getImg() {
        if (mainImage == null) {
            // Called only to fill mainImage as a side effect; its return value is not used.
            getMainImageSet();
        }
        return mainImage != null ? mainImage.getMobileUrl() : null;
    }

    public String getPartnerId() {
        return poi.getPartnerId();
    }
    
    public PoiViewType getViewType() {
    	return poi.getViewType();
    }

    public QRCodeData getQrCode() {
        return poi.getQrCodeData();
    }

    public List<AudioFile> getAudioFiles() {
        return this.poi.getAudioFiles();
    }

    public String getTitle() {
        return poi.getTitle();
    }

    public String getSubDestinationId() {
        return poi.getSubDestinationNodeId();
    }

    public List<VideoFile> getVideoFiles() {
        return this.poi.getVideoFiles();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Gives 31 plus the Poi's hash, or 31 for a null Poi, which stays consistent with equals.
        result = prime * result + ((poi == null) ? 0 : poi.hashCode());
        return result;
    }

    @Override
    public void setImg(String img) {

    }

    @Override
    public String getName() {
        return getTitle();
    }

    @Override
    public void setName(String name) {

    }

    public String getBody() {
        return poi.getBody();
    }

    public CharSequence getBodyText() {
        String body2 = getBody();
        if (body2 != null) {
            // Html.fromHtml turns the markup into styled text, and trimTrailing drops any
            // whitespace left at its end. A null body gives an empty string.
            return trimTrailing(Html.fromHtml(body2));
        }
        return "";
    }
    
    public CharSequence getBodyLongText() {
        String body2 = poi.getBodyLong();
        if (body2 != null) {
            return trimTrailing(Html.fromHtml(body2));
        }
        return "";
    }

    @Override
    public void setId(String id) {

    }

    @Override
    public String toString() {
        return getId() + " " + latLng + " " + getTitle();
    }

    /** 
     * Returns the image set of the main photo, built lazily.
     */
    public ImageSet getMainImageSet() {
        // Double-checked: the unlocked test skips the lock once the cache is filled. The second
        // test, under the Poi lock, stops two threads from both building it.
        if (mainImage == null) {
            synchronized (poi) {
                if (mainImage == null) {
                    ImageSet ims = null;
                    String[] mainPhotos = poi.getMainPhotos();
                    if ((mainPhotos != null) && (mainPhotos.length > 0)) {
                        // Two names map to mobile and thumb, with tablet reusing mobile, and three
                        // map to mobile, thumb and tablet. Any other count uses only the first
                        // name and derives the rest; for example, id 7 and a-mobile.jpg give
                        // poi/1/7/a-tablet.jpg and poi/1/7/a-thumb.jpg.
                        if (mainPhotos.length == 2) {
                            ims = new ImageSet("poi/1/" + getId() + "/" + mainPhotos[0], "poi/1/" + getId() + "/" + mainPhotos[1]);
                        } else if (mainPhotos.length == 3) {
                            ims = new ImageSet("poi/1/" + getId() + "/" + mainPhotos[0], "poi/1/" + getId() + "/" + mainPhotos[1], "poi/1/" + getId() + "/" + mainPhotos[2]);
                        } else {
                            ims = new ImageSet("poi/1/" + getId() + "/" + mainPhotos[0]);
                        }
                    }
                    mainImage = ims;
                }
            }
        }

        return mainImage;

    }

    /** 
     * Returns the photo image sets, built lazily on first call.
     * Returns an empty list if there are no photos.
     */
    public List<ImageSet> getPhotoImages() {
        if (photoImages == null) {
            synchronized (poi) {
                if (photoImages == null) {
                    // The list is built locally and stored in the field only when complete.
                    List<ImageSet> images = new ArrayList<ImageSet>();
                    List<String[]> poiPhotos = poi.getPhotos();
                    for (String[] photos : poiPhotos) {
                        ImageSet ims = null;
                        // Null or empty entries add nothing. Naming follows getMainImageSet.
                        if ((photos != null) && (photos.length > 0)) {
                            if (photos.length == 2) {
                                ims = new ImageSet("poi/1/" + getId() + "/" + photos[0], "poi/1/" + getId() + "/" + photos[1]);
                            } else if (photos.length == 3) {
                                ims = new ImageSet("poi/1/" + getId() + "/" + photos[0], "poi/1/" + getId() + "/" + photos[1], "poi/1/" + getId() + "/" + photos[2]);
                            } else {
                                ims = new ImageSet("poi/1/" + getId() + "/" + photos[0]);
                            }
                        }
                        if (ims != null) {
                            images.add(ims);
                        }
                    }

                    photoImages = images;
                }
            }
        }

        return photoImages;
    }

    /**
     * Returns 5 for pois that need no money, 7 for web pois, the fallback type otherwise.
     */
    public int getTypeCode() {
        // The no-money check runs first, so a no-money web poi gets 5.
        if (poi.isNomoney()) {
            return 5;
        }

        if (PoiViewType.web.equals(poi.getViewType())) {
            return 7;
        }

        return fallbackType;
    }

    /**
     * Returns true if the audio tracks must be played automatically, false otherwise
     */
    public boolean isAutoPlay() {
        return poi.isAutoPlay();
    }

    /**
     * Returns true if the poi must be shown on the map
     */
    public boolean isShowOnMap() {
        return poi.isShowOnMap();
    }

    /**
     * Returns true if poi was added by user
     */
    public boolean isUserDefined() {
        return poi.isUserDefined();
    }

}
