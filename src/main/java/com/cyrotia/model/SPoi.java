/*
 * Models a point of interest with per-language details, location, images, tags, ownership ids and
 * sync and version metadata. Static helpers return a localized title or body: they pick the
 * requested language's PoiDetails, or else the first language in enum order that has one, then
 * select a field by number. Collection getters create empty containers on first read, so the
 * aggregate media getters and hasTagKey can iterate without null checks. A numeric version counter
 * backs the Versioned contract: incrementVersion raises it and isNotOlderThan compares it with
 * another copy.
 */
package com.cyrotia.model;

import com.cyrotia.mtg.model.misc.Language;
import com.cyrotia.mtg.model.misc.PoiViewType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.media.Utils2;

public class SPoi implements Versioned<SPoi>, PStatus {
    private boolean active;
    private PoiArea area;
    private List<Attachment> attachments;
    private boolean autoPlay;
    private boolean canEdit;
    private int clickWeight;
    private String contactId;
    private String destinationId;
    /**
     * Left null until read; getDestinationIds then seeds it from the single destinationId.
     */
    private List<String> destinationIds;
    /**
     * One PoiDetails per language; a missing key, or a key mapped to null, means no content in
     * that language and makes getField fall back.
     */
    private Map<Language, PoiDetails> details;
    private String externalRef;
    private String getyourguideLink;
    private String id;
    /**
     * May be null; getLat and getLng then return 0.0.
     */
    private Point location;
    private ImageFile mainImage;
    private Business.DSTR_TYPE parentDistr;
    private String parentId;
    private Business.BUZ_TYPE parentType;
    private String partnerId;
    private List<ImageFile> photos;
    private STATUS pstatus;
    private boolean published;
    private String slug;
    private SyncStatus status;
    private String subDestinationNodeId;
    private String tagKeyPic;
    private List<String> tagKeys;
    private String tagPic;
    private List<String> tags;
    private boolean userTracking;
    /**
     * Starts at 0 from the constructor and is unboxed by incrementVersion and isNotOlderThan, so a
     * null set here makes those calls throw NullPointerException.
     */
    private Long version;
    private PoiViewType viewType;

    /**
     * Asks for field 2, the short body, of the chosen language's details.
     */
    public static String getBody(SPoi poi, Language language) {
        return getField(poi, language, 2);
    }

    // Falls back to the first language that has details when the requested one is missing
    private static String getField(SPoi poi, Language language, int fieldIndex) {
        PoiDetails pd = null;
        // Returns null for a null poi or an empty details map; getDetails itself never yields null
        // because it creates the map lazily.
        if (poi == null || poi.getDetails() == null || poi.getDetails().size() == 0) {
            return null;
        }
        if (poi.getDetails().get(language) == null) {
            // Languages are tried in enum declaration order, so when the requested language is
            // missing, the earliest-declared language that has details wins.
            for (Language anotherLang : Language.values()) {
                if (poi.getDetails().get(anotherLang) != null) {
                    pd = poi.getDetails().get(anotherLang);
                    break;
                }
            }
            // Reached only when every present key maps to null, since the map was already checked
            // as non-empty.
            if (pd == null) {
                return null;
            }
        } else {
            pd = poi.getDetails().get(language);
        }
        return getFieldString(pd, fieldIndex);
    }

    /**
     * Maps a field number to a PoiDetails getter: 1 title, 2 body, 3 long body, 4 board; any other
     * number yields null. getTitle and getBody request 1 and 2.
     */
    private static String getFieldString(PoiDetails pd, int fieldIndex) {
        if (pd == null) {
            return null;
        }
        if (fieldIndex == 1) {
            return pd.getTitle();
        }
        if (fieldIndex == 2) {
            return pd.getBody();
        }
        if (fieldIndex == 3) {
            return pd.getBodyLong();
        }
        if (fieldIndex == 4) {
            return pd.getBoard();
        }
        return null;
    }

    /**
     * Prefers the main image and otherwise takes the first photo; with neither present it returns
     * null before calling Utils2.getImageUrl.
     */
    public static String getPhotoUrl(SPoi poi) {
        if (poi == null || (poi.getMainImage() == null && (poi.getPhotos() == null || poi.getPhotos().isEmpty()))) {
            return null;
        }
        ImageFile imageFile = poi.getMainImage() != null ? poi.getMainImage() : poi.getPhotos().get(0);
        return Utils2.getImageUrl(imageFile);
    }

    public static String getTitle(SPoi poi, Language language) {
        return getField(poi, language, 1);
    }

    /**
     * Exact, case-sensitive match against the tag key list; a null poi, a null key or an empty
     * list gives false. getTagKeys creates the list when absent, so the size check never sees
     * null.
     */
    public static boolean hasTagKey(SPoi poi, String tagKey) {
        if (poi == null || poi.getTagKeys().size() == 0 || tagKey == null) {
            return false;
        }
        for (String s : poi.getTagKeys()) {
            if (s.equals(tagKey)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A new point starts as a New sync record at version 0, shown as a picture view, with
     * autoplay, user tracking and publishing off and zero click weight.
     */
    public SPoi() {
        this.status = SyncStatus.New;
        this.version = Long.valueOf(0);
        this.viewType = PoiViewType.picture;
        this.autoPlay = false;
        this.userTracking = false;
        this.published = false;
        this.clickWeight = 0;
    }

    /**
     * Concatenates audio from every language's details in the details map's iteration order, which
     * for the default HashMap is unspecified, so the list order across languages can vary. Each
     * PoiDetails supplies an empty list rather than null.
     */
    public List<AudioFile> getAllAudioFiles() {
        ArrayList<AudioFile> allAudio = new ArrayList();
        for (PoiDetails pd : getDetails().values()) {
            allAudio.addAll(pd.getAudioFiles());
        }
        return allAudio;
    }

    /**
     * Same gathering as getAllAudioFiles, for video.
     */
    public List<VideoFile> getAllVideoFiles() {
        ArrayList<VideoFile> allVideo = new ArrayList();
        for (PoiDetails pd : getDetails().values()) {
            allVideo.addAll(pd.getVideoFiles());
        }
        return allVideo;
    }

    public PoiArea getArea() {
        // A null area, including one set through setArea, is replaced by a fresh PoiArea on the
        // next read.
        if (this.area == null) {
            this.area = new PoiArea();
        }
        return this.area;
    }

    public List<Attachment> getAttachments() {
        if (this.attachments == null) {
            this.attachments = new ArrayList();
        }
        return this.attachments;
    }

    public int getClickWeight() {
        return this.clickWeight;
    }

    public String getContactId() {
        return this.contactId;
    }

    public String getDestinationId() {
        return this.destinationId;
    }

    public List<String> getDestinationIds() {
        // On first read the list holds just destinationId, which may itself be null; once the list
        // exists, later changes to destinationId are not copied into it.
        if (this.destinationIds == null) {
            this.destinationIds = new ArrayList();
            this.destinationIds.add(this.destinationId);
        }
        return this.destinationIds;
    }

    public Map<Language, PoiDetails> getDetails() {
        if (this.details == null) {
            this.details = new HashMap();
        }
        return this.details;
    }

    public String getExternalRef() {
        return this.externalRef;
    }

    public String getGetyourguideLink() {
        return this.getyourguideLink;
    }

    @Override
    public String getId() {
        return this.id;
    }

    public double getLat() {
        // Latitude is index 1 of the coordinates; a missing location or array gives 0.0, the same
        // value as a real zero latitude.
        if (this.location == null || this.location.getCoordinates() == null) {
            return 0.0d;
        }
        return this.location.getCoordinates()[1];
    }

    public double getLng() {
        // Longitude is index 0 of the coordinates, with the same 0.0 result when location or array
        // is missing.
        if (this.location == null || this.location.getCoordinates() == null) {
            return 0.0d;
        }
        return this.location.getCoordinates()[0];
    }

    public Point getLocation() {
        return this.location;
    }

    public ImageFile getMainImage() {
        return this.mainImage;
    }

    @Override
    public STATUS getPStatus() {
        return this.pstatus;
    }

    public Business.DSTR_TYPE getParentDistr() {
        return this.parentDistr;
    }

    public String getParentId() {
        return this.parentId;
    }

    public Business.BUZ_TYPE getParentType() {
        return this.parentType;
    }

    public String getPartnerId() {
        return this.partnerId;
    }

    public List<ImageFile> getPhotos() {
        // Lazily created like the other list getters, which is what lets getPhotoUrl call isEmpty
        // on the result.
        if (this.photos == null) {
            this.photos = new ArrayList();
        }
        return this.photos;
    }

    public String getSlug() {
        return this.slug;
    }

    public SyncStatus getStatus() {
        return this.status;
    }

    public String getSubDestinationNodeId() {
        return this.subDestinationNodeId;
    }

    public String getTagKeyPic() {
        return this.tagKeyPic;
    }

    public List<String> getTagKeys() {
        if (this.tagKeys == null) {
            this.tagKeys = new ArrayList();
        }
        return this.tagKeys;
    }

    public String getTagPic() {
        return this.tagPic;
    }

    public List<String> getTags() {
        if (this.tags == null) {
            this.tags = new ArrayList();
        }
        return this.tags;
    }

    @Override
    public Long getVersion() {
        return this.version;
    }

    public PoiViewType getViewType() {
        return this.viewType;
    }

    @Override
    public void incrementVersion() {
        // Unboxes and reboxes, so version 4 becomes 5.
        this.version = Long.valueOf(this.version.longValue() + 1);
    }

    public boolean isActive() {
        return this.active;
    }

    public boolean isAutoPlay() {
        return this.autoPlay;
    }

    public boolean isCanEdit() {
        return this.canEdit;
    }

    @Override
    public boolean isNotOlderThan(SPoi anotherVersion) {
        // True when the other copy's version is less than or equal to this one: with this at 5,
        // another at 5 or 3 gives true, another at 6 gives false.
        return anotherVersion.getVersion().longValue() <= getVersion().longValue();
    }

    public boolean isPublished() {
        return this.published;
    }

    public boolean isUserTracking() {
        return this.userTracking;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setArea(PoiArea area) {
        this.area = area;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    public void setClickWeight(int clickWeight) {
        this.clickWeight = clickWeight;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public void setDestinationId(String destinationId) {
        this.destinationId = destinationId;
    }

    public void setDestinationIds(List<String> destinationIds) {
        // A list set here is used as is, skipping the seeding from destinationId in
        // getDestinationIds.
        this.destinationIds = destinationIds;
    }

    public void setDetails(Map<Language, PoiDetails> details) {
        // Stored as given; a null here is replaced by a new HashMap on the next getDetails call.
        this.details = details;
    }

    public void setExternalRef(String externalRef) {
        this.externalRef = externalRef;
    }

    public void setGetyourguideLink(String getyourguideLink) {
        this.getyourguideLink = getyourguideLink;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLocation(Point location) {
        this.location = location;
    }

    public void setMainImage(ImageFile mainImage) {
        this.mainImage = mainImage;
    }

    @Override
    public void setPStatus(STATUS status) {
        // Writes pstatus, kept separate from the SyncStatus held in status and changed by
        // setStatus.
        this.pstatus = status;
    }

    public void setParentDistr(Business.DSTR_TYPE parentDistr) {
        this.parentDistr = parentDistr;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setParentType(Business.BUZ_TYPE parentType) {
        this.parentType = parentType;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public void setPhotos(List<ImageFile> photos) {
        this.photos = photos;
    }

    public void setPublished(boolean published) {
        this.published = published;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public void setStatus(SyncStatus status) {
        this.status = status;
    }

    public void setSubDestinationNodeId(String subDestinationNodeId) {
        this.subDestinationNodeId = subDestinationNodeId;
    }

    public void setTagKeyPic(String tagKeyPic) {
        this.tagKeyPic = tagKeyPic;
    }

    public void setTagKeys(List<String> tagKeys) {
        this.tagKeys = tagKeys;
    }

    public void setTagPic(String tagPic) {
        this.tagPic = tagPic;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setUserTracking(boolean userTracking) {
        this.userTracking = userTracking;
    }

    @Override
    public void setVersion(Long version) {
        // Replacing the version resets the counter that incrementVersion raises and isNotOlderThan
        // compares.
        this.version = version;
    }

    public void setViewType(PoiViewType viewType) {
        this.viewType = viewType;
    }
}
