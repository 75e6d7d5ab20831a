/*
 * Adapts a NodeDoc record to the Node model and the labelled-image interface, so that most getters
 * and setters read and write the wrapped NodeDoc's fields directly. A few properties stay in the
 * Node superclass instead: id, image id, params, activity class name, documents, attachment URLs
 * and the background flag. Two getters prefer that superclass value and fall back to the NodeDoc.
 * Stored media names are resolved on read: background names and the first photo become paths
 * through the city or hotel media maps in AppData's container, and flat photo arrays are regrouped
 * into three-slot triples chosen by filename suffix and device size. Setters write into the
 * wrapped NodeDoc object itself, so any other holder of that object sees the change.
 */
package com.cyrotia.audioguide.json;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.mtg.model.hotel.Link;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.hotel.Question;
import com.cyrotia.mtg.model.hotel.QuestionItem;
import com.cyrotia.mtg.model.json.NodeDoc;
import com.cyrotia.mtg.model.misc.NamedList;
import com.cyrotia.mtg.model.misc.RegionLocation;
import com.cyrotia.mtg.model.mobile.ILabelledImage;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import logging.Logger2;

public class NodeDocWrapper extends Node implements ILabelledImage {
    /**
     * Maps each size label to its slot in a three-element image array: mobile at 0, thumb at 1,
     * tablet at 2. Every triple built here therefore reads [mobile, thumb, tablet].
     */
    private static Map<String, Integer> imagePlacement = new HashMap<String, Integer>(3);

    static {
        imagePlacement.put("mobile", 0);
        imagePlacement.put("tablet", 2);
        imagePlacement.put("thumb", 1);
    }

    /**
     * Held only on this wrapper; it is neither copied into nor read from the NodeDoc.
     */
    private String databaseName;

    /**
     * Backing record for most properties; every member that touches it assumes it is non-null.
     */
    private NodeDoc nodeDoc;

    /**
     * Leaves nodeDoc null, and no setter assigns it. On an instance built this way, only the
     * members backed by Node's own state and the database name can be used without a
     * NullPointerException.
     */
    public NodeDocWrapper() {
        super();
    }

    /**
     * Keeps the given record by reference, so reads and writes through this wrapper go to that
     * same object.
     */
    public NodeDocWrapper(NodeDoc nodeDoc) {
        super();
        this.nodeDoc = nodeDoc;
    }

    /**
     * Records one named group of attachments in two places. The full URLs are appended to the
     * superclass attachment URL list, while the NodeDoc attachment list gains a NamedList holding
     * only each URL's last path element. For example, key menu with files/a/menu.pdf adds
     * files/a/menu.pdf to the URL list and a list named menu holding menu.pdf. An empty URL list
     * still adds a named, empty entry.
     */
    public void addAttachment(String key, List<String> urls) {
        NamedList namedList = new NamedList();
        namedList.setName(key);
        List<String> photoList = new ArrayList<String>(urls.size());
        for (String url : urls) {
            File photo = new File(url);
            photoList.add(photo.getName());
        }
        getAttachmentUrls().addAll(urls);
        namedList.setList(photoList);
        getAttachments().add(namedList);

    }

    @Override
    public void addChildNodeId(String childNodeId) {
        // Appends straight into the NodeDoc's list, so childNodeIds must already be non-null;
        // duplicates are not filtered out.
        nodeDoc.childNodeIds.add(childNodeId);
    }

    /**
     * Documents and their URLs live only in the superclass, unlike attachments, whose named lists
     * are kept in the NodeDoc.
     */
    @Override
    public void addDocument(String key, List<String> urls) {
        super.addDocument(key, urls);
    }

    @Override
    public String getActivityClassName() {
        // The superclass value wins when it is non-null, and setActivityClassName writes only
        // there, so the NodeDoc name serves as a fallback.
        return super.getActivityClassName() != null ? super.getActivityClassName() : nodeDoc.activityClassName;
    }

    @Override
    public List<String> getAdvIds() {
        return nodeDoc.advIds;
    }

    /**
     * Attachment URLs are kept in the superclass while the named attachment lists are in the
     * NodeDoc, so setAttachments leaves this list unchanged.
     */
    @Override
    public List<String> getAttachmentUrls() {
        return super.getAttachmentUrls();
    }

    @Override
    public List<NamedList> getAttachments() {
        return nodeDoc.attachments;
    }

    /**
     * Turns each stored background name into a path by trying three sources in order. First the
     * city media map, then the hotel media map, both from AppData's container; each gives a prefix
     * that the name is appended to. Last comes the node folder node/1/<id>/<name>. For a name
     * bg.jpg with no map entry and id 42, the result is node/1/42/bg.jpg. Each call returns a new
     * array of the same length, so edits to it do not reach the NodeDoc; a null stored array gives
     * null.
     */
    @Override
    public String[] getBgHorizontal() {
        if (nodeDoc.bgHorizontal == null) {
            return null;
        }
        String[] realUrls = new String[nodeDoc.bgHorizontal.length];
        AppDataContainer container = AppData.getInstance().getContainer();
        for (int i = 0; i < realUrls.length; i++) {
            String mediaUrl = null;
            // The city map is checked first, so a name present in both maps takes the city prefix.
            if (container != null && container.cityMediaUrls != null && container.cityMediaUrls.containsKey(nodeDoc.bgHorizontal[i].toString())) {
                mediaUrl = container.cityMediaUrls.get(nodeDoc.bgHorizontal[i].toString()) + nodeDoc.bgHorizontal[i].toString();
            }
            if (mediaUrl == null && container != null && container.hotelMediaUrls != null && container.hotelMediaUrls.containsKey(nodeDoc.bgHorizontal[i].toString())) {
                mediaUrl = container.hotelMediaUrls.get(nodeDoc.bgHorizontal[i].toString()) + nodeDoc.bgHorizontal[i].toString();
            }
            // With no container, no maps or no matching entry, the path falls back to the node's
            // own media folder, built from the superclass id.
            if (mediaUrl == null) {
                mediaUrl = "node/1/" + getId() + "/" + nodeDoc.bgHorizontal[i].toString();
            }
            realUrls[i] = mediaUrl;
        }
        return realUrls;
    }

    /**
     * Same resolution as getBgHorizontal, applied to the vertical background names: city map, then
     * hotel map, then node/1/<id>/<name>.
     */
    @Override
    public String[] getBgVertical() {
        if (nodeDoc.bgVertical == null) {
            return null;
        }
        String[] realUrls = new String[nodeDoc.bgVertical.length];
        AppDataContainer container = AppData.getInstance().getContainer();
        for (int i = 0; i < realUrls.length; i++) {
            String mediaUrl = null;
            if (container != null && container.cityMediaUrls != null && container.cityMediaUrls.containsKey(nodeDoc.bgVertical[i].toString())) {
                mediaUrl = container.cityMediaUrls.get(nodeDoc.bgVertical[i].toString()) + nodeDoc.bgVertical[i].toString();
            }
            if (mediaUrl == null && container != null && container.hotelMediaUrls != null && container.hotelMediaUrls.containsKey(nodeDoc.bgVertical[i].toString())) {
                mediaUrl = container.hotelMediaUrls.get(nodeDoc.bgVertical[i].toString()) + nodeDoc.bgVertical[i].toString();
            }
            if (mediaUrl == null) {
                mediaUrl = "node/1/" + getId() + "/" + nodeDoc.bgVertical[i].toString();
            }
            realUrls[i] = mediaUrl;
        }
        return realUrls;
    }

    @Override
    public List<String> getChildNodeIds() {
        return nodeDoc.childNodeIds;
    }

    @Override
    public Date getCreated() {
        return nodeDoc.created;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    @Override
    public String getDescription() {
        return nodeDoc.description;
    }

    @Override
    public List<String> getDocumentUrls() {
        return super.getDocumentUrls();
    }

    @Override
    public List<NamedList> getDocuments() {
        return super.getDocuments();
    }

    @Override
    public String getExtendedNodeId() {
        return nodeDoc.extendedNodeId;
    }

    @Override
    public String getGalleryBGColor() {
        return nodeDoc.galleryBGColor;
    }

    @Override
    public String getGalleryFontColor() {
        return nodeDoc.galleryFontColor;
    }

    @Override
    public String getGalleryGradientBGColor() {
        return nodeDoc.galleryGradientBGColor;
    }

    @Override
    public Map<String, Object> getHref() {
        return nodeDoc.href;
    }

    @Override
    public String getIcoMap() {
        return nodeDoc.icoMap;
    }

    @Override
    public String getIcoSmall() {
        return nodeDoc.icoSmall;
    }

    /**
     * The id lives in the superclass, not the NodeDoc, and it is what the fallback media paths
     * embed.
     */
    @Override
    public String getId() {
        return super.getId();
    }

    @Override
    public Map<String, int[]> getImageDimensions() {
        return nodeDoc.photoDimensions;
    }

    @Override
    public int getImageId() {
        return super.getImageId();
    }

    /**
     * Regroups the flat NodeDoc photo array into [mobile, thumb, tablet] triples. A single photo
     * fills all three slots of one triple. Otherwise each entry is placed by the text between its
     * first '-' and its last '.'. A mobile suffix fills the mobile and tablet slots only on a
     * small device, a tablet suffix fills them on any device, and any other suffix goes to the
     * thumb slot. A missing photo array yields an empty list, never null.
     */
    @Override
    public List<String[]> getImages() {
        List<String[]> images = new ArrayList<String[]>();
        if (nodeDoc.photos == null) {
            return images;
        }
        if (nodeDoc.photos.length == 1) {
            String dimensions[] = new String[3];
            // The lone entry is cast to String and used for every size without its suffix being
            // checked.
            String url = (String) nodeDoc.photos[0];
            dimensions[imagePlacement.get("mobile")] = url;
            dimensions[imagePlacement.get("tablet")] = url;
            dimensions[imagePlacement.get("thumb")] = url;
            images.add(dimensions);
            return images;
        }

        // Groups are fixed by position, not by name: entries 0 to 2 form the first triple, 3 to 5
        // the second, and a short final group leaves its unfilled slots null. Within a group a
        // later entry overwrites an earlier one's slots. On a small device, the order
        // a-mobile.jpg, a-tablet.jpg, a-thumb.jpg gives [a-tablet.jpg, a-thumb.jpg, a-tablet.jpg].
        for (int i = 0; i < nodeDoc.photos.length; i += 3) {
            String dimensions[] = new String[3];
            for (int j = 0; j < 3; j++) {
                int index = i + j;
                if (index >= nodeDoc.photos.length) {
                    break;
                }
                String url = nodeDoc.photos[index].toString();
                // Uses the first hyphen, so x-photo-mobile.jpg yields photo-mobile and lands in
                // the thumb slot, and a name without a hyphen yields its whole base name. There
                // must be a '.' after the first '-', or anywhere when there is no '-', or
                // substring throws StringIndexOutOfBoundsException.
                String suffix = url.substring(url.indexOf('-') + 1, url.lastIndexOf('.'));
                if (suffix.equals("mobile")) {
                    // On a larger device a mobile-suffixed entry is skipped, leaving the mobile
                    // and tablet slots to a tablet-suffixed entry or null.
                    if (AppData.getInstance().isSmallDevice()) {
                        dimensions[imagePlacement.get("mobile")] = url;
                        dimensions[imagePlacement.get("tablet")] = url;
                    }
                } else if (suffix.equals("tablet")) {
                    dimensions[imagePlacement.get("mobile")] = url;
                    dimensions[imagePlacement.get("tablet")] = url;
                } else {
                    dimensions[imagePlacement.get("thumb")] = url;
                }
            }
            images.add(dimensions);
        }
        return images;
    }

    /**
     * Resolves the mobile slot of the first triple from getImages in the same order as the
     * background getters: city map, hotel map, then node folder. An empty photo list gives null.
     * Any exception, such as a photo name that breaks the suffix parsing, is logged and also
     * turned into null.
     */
    @Override
    public String getImg() {
        try {
            List<String[]> images = getImages();
            if (images == null || images.size() == 0 || images.get(0) == null || images.get(0).length == 0) {
                return null;
            }
            String mediaUrl = null;
            AppDataContainer container = AppData.getInstance().getContainer();
            if (container != null && container.cityMediaUrls != null && container.cityMediaUrls.containsKey(images.get(0)[0])) {
                mediaUrl = container.cityMediaUrls.get(images.get(0)[0]) + images.get(0)[0];
            }
            if (mediaUrl == null && container != null && container.hotelMediaUrls != null && container.hotelMediaUrls.containsKey(images.get(0)[0])) {
                mediaUrl = container.hotelMediaUrls.get(images.get(0)[0]) + images.get(0)[0];
            }
            if (mediaUrl == null) {
                mediaUrl = "node/1/" + getId() + "/" + images.get(0)[0];
            }
            return mediaUrl;
        } catch (Exception e) {
            Logger2.error("NodeDocWrapper", "Exception!!!", e);
            return null;
        }
    }

    @Override
    public Map<String, String> getInternalRefs() {
        return nodeDoc.internalRefs;
    }

    @Override
    public String getKey() {
        return nodeDoc.key;
    }

    @Override
    public double getLat() {
        return nodeDoc.lat;
    }

    @Override
    public Link getLink() {
        return nodeDoc.link;
    }

    @Override
    public double getLng() {
        return nodeDoc.lng;
    }

    @Override
    public RegionLocation getLocation() {
        return nodeDoc.location;
    }

    @Override
    public String getLview() {
        return nodeDoc.lview;
    }

    @Override
    public String getLviewSubType() {
        return nodeDoc.lviewSubType;
    }

    /**
     * Builds one [mobile, thumb, tablet] triple from the main photos with the same suffix rules as
     * getImages. It reads exactly entries 0, 1 and 2, so mainPhotos must hold at least three, and
     * there is no fill-every-slot shortcut for a single photo. Names are returned as stored,
     * without media path resolution, and slots that no entry matched stay null.
     */
    @Override
    public String[] getMainImages() {
        if (nodeDoc.mainPhotos == null) {
            return null;
        }
        String dimensions[] = new String[3];
        for (int j = 0; j < 3; j++) {
            String url = nodeDoc.mainPhotos[j].toString();
            String suffix = url.substring(url.indexOf('-') + 1, url.lastIndexOf('.'));
            if (suffix.equals("mobile")) {
                if (AppData.getInstance().isSmallDevice()) {
                    dimensions[imagePlacement.get("mobile")] = url;
                    dimensions[imagePlacement.get("tablet")] = url;
                }
            } else if (suffix.equals("tablet")) {
                dimensions[imagePlacement.get("mobile")] = url;
                dimensions[imagePlacement.get("tablet")] = url;
            } else {
                dimensions[imagePlacement.get("thumb")] = url;
            }
        }
        return dimensions;
    }

    public boolean getMapClustering() {
        return nodeDoc.mapClustering;
    }

    @Override
    public List<String> getMapObjects() {
        return nodeDoc.mapObjects;
    }

    public boolean getMapOnly() {
        return nodeDoc.mapOnly;
    }

    @Override
    public String getMoreInfoLink() {
        return nodeDoc.moreInfoLink;
    }

    @Override
    public String getMoreInfoLinkTitle() {
        return nodeDoc.moreInfoLinkTitle;
    }

    @Override
    public String getName() {
        return nodeDoc.name;
    }

    @Override
    public String getOwnerType() {
        return nodeDoc.ownerType;
    }

    @Override
    public Map<String, Object> getParams() {
        // The superclass map wins when it is non-null; the NodeDoc params are returned only while
        // it is null.
        return super.getParams() != null ? super.getParams() : nodeDoc.params;
    }

    @Override
    public String getParentId() {
        return nodeDoc.parentId;
    }

    @Override
    public List<String> getPoiIds() {
        return nodeDoc.poiIds;
    }

    @Override
    public int getPressedAnswer() {
        return nodeDoc.pressedAnswer;
    }

    @Override
    public int getPressedSkip() {
        return nodeDoc.pressedSkip;
    }

    /**
     * Returns a fresh list of the map's values, so adding to it does not change the NodeDoc. The
     * order follows HashMap iteration, which is not bound to the numeric keys written by
     * setQuestionItems.
     */
    @Override
    public List<QuestionItem> getQuestionItems() {
        return new ArrayList(nodeDoc.questionItems.values());
    }

    @Override
    public String getRoomNumber() {
        return nodeDoc.roomNumber;
    }

    @Override
    public String getSlug() {
        return nodeDoc.slug;
    }

    /**
     * Builds the same triples as getImages over the video snapshot names, with one difference: a
     * tablet-suffixed entry is used only on devices that are not small. On a small device mobile
     * names fill the mobile and tablet slots, and on other devices tablet names do.
     */
    public List<String[]> getSnapshots() {
        List<String[]> snapshots = new ArrayList<String[]>();
        if (nodeDoc.videosnapshots == null) {
            return snapshots;
        }
        if (nodeDoc.videosnapshots.length == 1) {
            String dimensions[] = new String[3];
            // As in getImages, a single snapshot is cast to String and fills every slot.
            String url = (String) nodeDoc.videosnapshots[0];
            dimensions[imagePlacement.get("mobile")] = url;
            dimensions[imagePlacement.get("tablet")] = url;
            dimensions[imagePlacement.get("thumb")] = url;
            snapshots.add(dimensions);
            return snapshots;
        }

        for (int i = 0; i < nodeDoc.videosnapshots.length; i += 3) {
            String dimensions[] = new String[3];
            for (int j = 0; j < 3; j++) {
                int index = i + j;
                if (index >= nodeDoc.videosnapshots.length) {
                    break;
                }
                String url = nodeDoc.videosnapshots[index].toString();
                String suffix = url.substring(url.indexOf('-') + 1, url.lastIndexOf('.'));
                if (suffix.equals("mobile")) {
                    if (AppData.getInstance().isSmallDevice()) {
                        dimensions[imagePlacement.get("mobile")] = url;
                        dimensions[imagePlacement.get("tablet")] = url;
                    }
                } else if (suffix.equals("tablet")) {
                    if (!AppData.getInstance().isSmallDevice()) {
                        dimensions[imagePlacement.get("mobile")] = url;
                        dimensions[imagePlacement.get("tablet")] = url;
                    }
                } else {
                    dimensions[imagePlacement.get("thumb")] = url;
                }
            }
            snapshots.add(dimensions);
        }
        return snapshots;
    }

    @Override
    public List<String> getSpeIds() {
        return nodeDoc.speIds;
    }

    @Override
    public String getType() {
        return nodeDoc.type;
    }

    @Override
    public String getUnlockConditions() {
        return nodeDoc.unlockConditions;
    }

    @Override
    public Date getUpdated() {
        return nodeDoc.updated;
    }

    @Override
    public List<Question> getUserProfile() {
        return nodeDoc.userProfile;
    }

    @Override
    public String getUserProfileCorrectAnswers() {
        return nodeDoc.userProfileCorrectAnswers;
    }

    @Override
    public Object[] getVideos() {
        return nodeDoc.videos;
    }

    @Override
    public Object[] getVideosnapshots() {
        return nodeDoc.videosnapshots;
    }


    @Override
    public String getVisibleConditions() {
        return nodeDoc.visibleConditions;
    }

    @Override
    public boolean isFromAttachment() {
        return nodeDoc.fromAttachment;
    }

    @Override
    public boolean isHasChildConditions() {
        return nodeDoc.hasChildConditions;
    }

    @Override
    public boolean isPriceCategory() {
        return nodeDoc.isPriceCategory;
    }

    @Override
    public boolean isShowBackground() {
        return super.isShowBackground();
    }

    @Override
    public boolean isTextUnderChildren() {
        return nodeDoc.textUnderChildren;
    }

    /**
     * Writes only the superclass field; passing null lets getActivityClassName fall back to the
     * NodeDoc's name again.
     */
    @Override
    public void setActivityClassName(String activityClassName) {
        super.setActivityClassName(activityClassName);
    }

    @Override
    public void setAdvIds(List<String> advIds) {
        nodeDoc.advIds = advIds;
    }

    @Override
    public void setAttachments(List<NamedList> attachments) {
        nodeDoc.attachments = attachments;
    }

    @Override
    public void setBgHorizontal(String[] bgHorizontal) {
        nodeDoc.bgHorizontal = bgHorizontal;
    }

    @Override
    public void setBgVertical(String[] bgVertical) {
        nodeDoc.bgVertical = bgVertical;
    }

    @Override
    public void setChildNodeIds(List<String> childNodeIds) {
        nodeDoc.childNodeIds = childNodeIds;
    }

    @Override
    public void setCreated(Date created) {
        nodeDoc.created = created;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    @Override
    public void setDescription(String description) {
        nodeDoc.description = description;
    }

    @Override
    public void setDocuments(List<NamedList> documents) {
        super.setDocuments(documents);
    }

    @Override
    public void setExtendedNodeId(String extendedNodeId) {
        nodeDoc.extendedNodeId = extendedNodeId;
    }

    @Override
    public void setFromAttachment(boolean fromAttachments) {
        nodeDoc.fromAttachment = fromAttachments;
    }

    @Override
    public void setGalleryBGColor(String galleryBGColor) {
        nodeDoc.galleryBGColor = galleryBGColor;
    }

    @Override
    public void setGalleryFontColor(String galleryFontColor) {
        nodeDoc.galleryFontColor = galleryFontColor;
    }

    @Override
    public void setGalleryGradientBGColor(String galleryGradientBGColor) {
        nodeDoc.galleryGradientBGColor = galleryGradientBGColor;
    }

    @Override
    public void setHasChildConditions(boolean hasChildConditions) {
        nodeDoc.hasChildConditions = hasChildConditions;
    }

    @Override
    public void setHref(Map<String, Object> href) {
        nodeDoc.href = href;
    }

    @Override
    public void setIcoMap(String icoMap) {
        nodeDoc.icoMap = icoMap;
    }

    @Override
    public void setIcoSmall(String icoSmall) {
        nodeDoc.icoSmall = icoSmall;
    }

    @Override
    public void setId(String id) {
        super.setId(id);
    }

    @Override
    public void setImageId(int imageId) {
        super.setImageId(imageId);
    }

    /**
     * Flattens the triples back into one photo array in slot order, [mobile, thumb, tablet] per
     * triple, appending every element of every array. getImages regroups by position in threes, so
     * each input array should hold exactly three entries to keep its grouping. A single triple
     * becomes three photos, not the single-photo case.
     */
    @Override
    public void setImages(List<String[]> images) {
        List<Object> photos = new ArrayList<Object>(images.size() * 3);
        for (String[] image : images) {
            for (String url : image) {
                photos.add(url);
            }
        }
        nodeDoc.photos = photos.toArray();
    }

    @Override
    public void setImg(String img) {
        // the image is derived from the node's photos, so nothing is stored here
    }

    @Override
    public void setInternalRefs(Map<String, String> internalRefs) {
        nodeDoc.internalRefs = internalRefs;
    }

    @Override
    public void setKey(String key) {
        nodeDoc.key = key;
    }

    @Override
    public void setLink(Link link) {
        nodeDoc.link = link;
    }

    @Override
    public void setLocation(RegionLocation location) {
        nodeDoc.location = location;
    }

    @Override
    public void setLview(String lview) {
        nodeDoc.lview = lview;
    }

    @Override
    public void setMapObjects(List<String> mapObjects) {
        nodeDoc.mapObjects = mapObjects;
    }

    @Override
    public void setMoreInfoLink(String moreInfoLink) {
        nodeDoc.moreInfoLink = moreInfoLink;
    }

    @Override
    public void setMoreInfoLinkTitle(String moreInfoLinkTitle) {
        nodeDoc.moreInfoLinkTitle = moreInfoLinkTitle;
    }

    @Override
    public void setName(String name) {
        nodeDoc.name = name;
    }

    /**
     * Stored in the superclass only; passing null makes getParams return the NodeDoc params again.
     */
    @Override
    public void setParams(Map<String, Object> params) {
        super.setParams(params);
    }

    @Override
    public void setParentId(String parentId) {
        nodeDoc.parentId = parentId;
    }

    @Override
    public void setPoiIds(List<String> poiIds) {
        nodeDoc.poiIds = poiIds;
    }

    @Override
    public void setPressedAnswer(int pressedAnswer) {
        nodeDoc.pressedAnswer = pressedAnswer;
    }

    @Override
    public void setPressedSkip(int pressedSkip) {
        nodeDoc.pressedSkip = pressedSkip;
    }

    @Override
    public void setPriceCategory(boolean priceCategory) {
        nodeDoc.isPriceCategory = priceCategory;
    }

    @Override
    public void setQuestionItems(List<QuestionItem> questionItems) {
        // Stores the items in a new map keyed by list position as text: "0", "1", and so on. An
        // empty list stores an empty map, and the NodeDoc's previous map is replaced rather than
        // merged.
        HashMap<String, QuestionItem> map = new HashMap<String, QuestionItem>();
        for (int i = 0; i < questionItems.size(); i++) {
            map.put("" + i, questionItems.get(i));
        }
        nodeDoc.questionItems = map;
    }

    @Override
    public void setRoomNumber(String roomNumber) {
        nodeDoc.roomNumber = roomNumber;
    }

    @Override
    public void setShowBackground(boolean showBackground) {
        super.setShowBackground(showBackground);
    }

    @Override
    public void setSlug(String slug) {
        nodeDoc.slug = slug;
    }

    @Override
    public void setSpeIds(List<String> speIds) {
        nodeDoc.speIds = speIds;
    }

    @Override
    public void setTextUnderChildren(boolean textUnderChildren) {
        nodeDoc.textUnderChildren = textUnderChildren;
    }

    @Override
    public void setType(String type) {
        nodeDoc.type = type;
    }

    @Override
    public void setUnlockConditions(String unlockConditions) {
        nodeDoc.unlockConditions = unlockConditions;
    }

    @Override
    public void setUpdated(Date updated) {
        nodeDoc.updated = updated;
    }

    @Override
    public void setUserProfile(List<Question> userProfile) {
        nodeDoc.userProfile = userProfile;
    }

    @Override
    public void setUserProfileCorrectAnswers(String userProfileCorrectAnswers) {
        nodeDoc.userProfileCorrectAnswers = userProfileCorrectAnswers;
    }

    @Override
    public void setVisibleConditions(String visibleConditions) {
        nodeDoc.visibleConditions = visibleConditions;
    }

}
