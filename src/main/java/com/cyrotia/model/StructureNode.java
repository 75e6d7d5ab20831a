/*
 * Holds one content node as a mutable bean: per-language names and descriptions, images,
 * attachments and videos, display settings for child lists and galleries, ownership, position
 * fields such as level, parentId and path, plus sync and publish state. Callers fill it through
 * setters. Several collection getters create an empty container on first access, so they never
 * return null, and helpers such as putName, putDescription and addImage work on a fresh instance.
 * Static helpers validate keys, pick a localized name or description with a fallback language,
 * choose an image for Utils2 to turn into a URL, and expand a language map to a given list of
 * languages. equals compares only a chosen subset of content and display fields, not ids,
 * ownership or status.
 */
package com.cyrotia.model;

import com.cyrotia.mtg.model.hotel.Link;
import com.cyrotia.mtg.model.hotel.Question;
import com.cyrotia.mtg.model.hotel.QuestionItem;
import com.cyrotia.mtg.model.misc.Language;
import com.cyrotia.mtg.model.misc.RegionLocation;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.media.Utils2;

/**
 * Implements PStatus only through getPStatus and setPStatus, which read and write the pstatus
 * field, kept separate from the SyncStatus field.
 */
public class StructureNode implements PStatus {

    public enum NODE_TYPE {STRUCTURE, INFO, REQUEST, LINK, LOCATION, NEWS, FEEDBACK, WEBPAGE, SUBAPP}

    /**
     * The POI_GRID, ADV_GRID and SPE_GRID names are copied as strings into internalLinkActivities
     * by the static initializer, so renaming those constants changes that set's contents.
     */
    public enum NODE_SUBTYPE {PDF, POI_GRID, ADV_GRID, SPE_GRID, LINK, HREF, SUBAPP}

    public enum OWNER_TYPE {HTL, DST, DIC, CNT}

    private int level;
    private int sortIndex;
    /**
     * Every new instance starts as New; getStatus and setStatus read and write it without any
     * transition checks.
     */
    private SyncStatus status = SyncStatus.New;

    /**
     * Both id fields start as empty strings rather than null, so callers reading them on a fresh
     * node get "" and not null; equals ignores both.
     */
    private String prntId = "";
    private String parentId = "";

    private boolean isAdminProtected;
    private boolean canAddChild;
    private boolean textUnderChildren;
    private boolean canEdit;
    private boolean isOnOffByPartner;

    private double lat;
    private double lng;
    private boolean hasPois;

    private String createdBy;
    private Date created;
    private String updatedBy;
    private Date updated;

    /**
     * Created on the first getImages call; getImageUrl falls back to the first entry of this list
     * when mainImage is null.
     */
    private List<ImageFile> images;
    private ImageFile mainImage;
    private ImageFile secondImage;
    private ImageFile icoMap;
    private ImageFile icoSmall;
    private ImageFile bgHorizontal;
    private ImageFile bgVertical;

    /**
     * attachments is created lazily by its getter, while files is returned as stored and may be
     * null.
     */
    private List<Attachment> attachments;
    private List<AnyFile> files;

    private Link link;

    private RegionLocation location;

    public enum LVIEW_TYPE {ROND, LIST, KLST, GALLERY, ASPARENT}

    public enum LVIEW_SUBTYPE {GRID0, GRID1, GRID2, GRID3, GRID4}

    /**
     * ASPARENT is the default list view. lviewSubType defaults to GRID0, and its getter restores
     * GRID0 if null was set, so it never reads as null.
     */
    private LVIEW_TYPE lview = LVIEW_TYPE.ASPARENT;
    private LVIEW_SUBTYPE lviewSubType = LVIEW_SUBTYPE.GRID0;

    /**
     * Default gallery colors as hex RGB strings; all three are compared in equals.
     */
    private String galleryFontColor = "#FFFFFF";
    private String galleryBGColor = "#CECECE";
    private String galleryGradientBGColor = "#808080";

    /**
     * Public phrase lookup keys, given as slash-separated paths; nothing in this class reads them.
     */
    public final static String NEWS_NOTE_TITLE_KEY = "/phrases/node_editor/type_NEWS";
    public final static String LOCATION_NOTE_TITLE_KEY = "/phrases/node_editor/type_LOCATION";
    public final static String SHARE_NOTE_TITLE_KEY = "/phrases/node_editor/type_SHARE";

    /**
     * Starts as active and is exposed only through the PStatus methods; it is independent of the
     * published flag and of the SyncStatus field.
     */
    private PStatus.STATUS pstatus = PStatus.STATUS.active;

    private boolean published = false;

    public enum POIGRID_DISPLAY {MAPONLY, MAP, GRID}

    private boolean isPriceCategory;
    /**
     * Each list entry maps languages to one video file, so one video can have a different file per
     * language; the getter creates the list lazily.
     */
    private List<Map<Language, VideoFile>> videos;

    private boolean isSearchable;

    /**
     * Shared by all instances and holding subtype names as plain strings, e.g. "POI_GRID"; callers
     * can compare a subtype's name() against it.
     */
    public static Set<String> internalLinkActivities = new HashSet<String>();

    static {
        internalLinkActivities.add(NODE_SUBTYPE.POI_GRID.name());
        internalLinkActivities.add(NODE_SUBTYPE.ADV_GRID.name());
        internalLinkActivities.add(NODE_SUBTYPE.SPE_GRID.name());
    }

    private String id;
    private OWNER_TYPE ownerType;
    private String ownerId;

    private String slug;

    private String key;
    /**
     * Marked deprecated along with its getter and setter, and not compared in equals.
     */
    @Deprecated
    private String href;
    private Map<Language, String> name;
    private Map<Language, String> description;
    /**
     * Not created lazily: getInternalRefs returns null until a map is set.
     */
    private Map<String, String> internalRefs;

    /**
     * Both per-language link maps are created empty on first get.
     */
    private Map<Language, String> moreInfoLink;
    private Map<Language, String> moreInfoLinkTitle;
    private List<String> mapObjects;

    private NODE_TYPE type;
    private NODE_SUBTYPE subType;

    private String pathId;
    private String path;

    private String extendedNodeId;

    private boolean fromAttachment = false;

    /**
     * Null by default and returned as is, so callers must handle a null list.
     */
    private List<String> nodeList = null;

    private List<Integer> monthRange;

    private boolean dictionaryBusiness;

    private String unlockConditions;
    private String visibleConditions;

    private String userProfileCorrectAnswers;

    private Map<Language,List<QuestionItem>> questionItems;

    private List<Question> userProfile;

    private int pressedAnswer;
    private int pressedSkip;

    private boolean shortcut=false;

    /**
     * All defaults come from the field initializers; the collection fields start null and are
     * created by their getters.
     */
    public StructureNode() {
    }

    /**
     * Accepts only non-empty keys made of ASCII letters, digits and underscores: "room_1" passes,
     * "room-1" and "" fail, and null returns false instead of throwing.
     */
    public static boolean checkKey(final String key) {
        if(key == null || key.length() == 0) return false;
        return key.matches("[_A-Za-z0-9]+");
    }

    /**
     * Returns true only when every compared field matches: the localized name and description
     * maps, attachments, images, mainImage, the two backgrounds and the two icons, type, key,
     * path, extendedNodeId, level, fromAttachment, lview, the three gallery colors,
     * isPriceCategory and isSearchable. Fields such as id, ownerId, sortIndex, secondImage,
     * lviewSubType, status and videos are not compared, so two nodes with different ids can be
     * equal. Fields are read directly, not through the lazy getters, so a null list and an empty
     * list differ.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof StructureNode)) {
            return false;
        }
        StructureNode rhs = (StructureNode) o;

        if (!equalsContentMap(this.name, rhs.name)) {
            return false;
        }
        if (!equalsContentMap(this.description, rhs.description)) {
            return false;
        }
        if (!equalsObject(this.attachments, rhs.attachments)) {
            return false;
        }
        if (!equalsObject(this.images, rhs.images)) {
            return false;
        }
        if (!equalsObject(this.mainImage, rhs.mainImage)) {
            return false;
        }
        if (!equalsObject(this.bgVertical, rhs.bgVertical)) {
            return false;
        }
        if (!equalsObject(this.bgHorizontal, rhs.bgHorizontal)) {
            return false;
        }
        if (!equalsObject(this.icoSmall, rhs.icoSmall)) {
            return false;
        }
        if (!equalsObject(this.icoMap, rhs.icoMap)) {
            return false;
        }
        // Enum fields compare by identity, which is enough because each constant is a singleton.
        if (this.type != rhs.type) {
            return false;
        }
        if (!equalsObject(this.key, rhs.key)) {
            return false;
        }
        if (!equalsObject(this.path, rhs.path)) {
            return false;
        }
        if (!equalsObject(this.extendedNodeId, rhs.extendedNodeId)) {
            return false;
        }
        if (this.level != rhs.level) {
            return false;
        }
        if (this.fromAttachment != rhs.fromAttachment) {
            return false;
        }
        if (this.lview != rhs.lview) {
            return false;
        }
        if (!equalsObject(this.galleryFontColor, rhs.galleryFontColor)) {
            return false;
        }
        if (!equalsObject(this.galleryBGColor, rhs.galleryBGColor)) {
            return false;
        }
        if (!equalsObject(this.galleryGradientBGColor, rhs.galleryGradientBGColor)) {
            return false;
        }
        if (this.isPriceCategory != rhs.isPriceCategory) {
            return false;
        }
        return this.isSearchable == rhs.isSearchable;
    }

    /**
     * Compares two language maps, handling nulls: both null is equal, while exactly one null or
     * different sizes is not. Then the key sets must match and each language's value must be equal
     * under equalsObject. Example: {en:"A"} vs {en:"A", de:"B"} fails on size; {en:"A"} vs
     * {de:"A"} fails on the key set.
     */
    private static boolean equalsContentMap(Map<Language, String> thisMap, Map<Language, String> rhsMap) {
        if ((thisMap != null && rhsMap == null) || (thisMap == null && rhsMap != null) || (thisMap != null && rhsMap != null && thisMap.size() != rhsMap.size())) {
            return false;
        }
        if (thisMap == null && rhsMap == null) {
            return true;
        }
        if (!thisMap.keySet().equals(rhsMap.keySet())) {
            return false;
        }
        for (Language l : thisMap.keySet()) {
            if (!rhsMap.containsKey(l)) {
                return false;
            }
            if (!equalsObject(thisMap.get(l), rhsMap.get(l))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Handles nulls: two nulls are equal and one null is not; otherwise it delegates to
     * o1.equals(o2), so list and image comparisons depend on those types' equals.
     */
    private static boolean equalsObject(Object o1, Object o2) {
        if (o1 == null && o2 == null) {
            return true;
        }
        return ((o1 != null) && (o2 != null) && o1.equals(o2));
    }

    /**
     * Creates and stores an empty ArrayList on first access, so callers can add to the returned
     * list directly and it never returns null. getDescription, getImages, getMoreInfoLink,
     * getMoreInfoLinkTitle, getName and getVideos use the same pattern.
     */
    public List<Attachment> getAttachments() {
        if (attachments == null) {
            attachments = new ArrayList<>();
        }
        return attachments;
    }

    public ImageFile getBgHorizontal() {
        return bgHorizontal;
    }

    public ImageFile getBgVertical() {
        return bgVertical;
    }

    public Date getCreated() {
        return created;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public Map<Language, String> getDescription() {
        if (description == null)
            description = new HashMap<>();
        return description;
    }

    public String getExtendedNodeId() {
        return extendedNodeId;
    }

    /**
     * Returns the stored list as is, null when never set.
     */
    public List<AnyFile> getFiles() {
        return files;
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

    @Deprecated
    public String getHref() {
        return href;
    }

    public ImageFile getIcoMap() {
        return icoMap;
    }

    public ImageFile getIcoSmall() {
        return icoSmall;
    }

    public String getId() {
        return id;
    }

    public List<ImageFile> getImages() {
        if (images == null)
            images = new ArrayList<>();
        return images;
    }

    /**
     * Prefers mainImage, otherwise takes the first entry of images, and passes the chosen file to
     * Utils2.getImageUrl. Returns null for a null node or a node with neither. Calling getImages
     * here creates an empty images list on the node as a side effect.
     */
    public static String getImageUrl(StructureNode node) {
        if (node == null || (node.getMainImage() == null && (node.getImages() == null || node.getImages().isEmpty())))
            return null;
        ImageFile f = node.getMainImage() != null ? node.getMainImage() : node.getImages().get(0);
        return Utils2.getImageUrl(f);
    }

    public Map<String, String> getInternalRefs() {
        return internalRefs;
    }

    public String getKey() {
        return key;
    }

    public double getLat() {
        return lat;
    }

    public int getLevel() {
        return level;
    }

    public Link getLink() {
        return link;
    }

    public double getLng() {
        return lng;
    }

    public RegionLocation getLocation() {
        return location;
    }

    public LVIEW_TYPE getLview() {
        return lview;
    }

    /**
     * Repairs a null stored through setLviewSubType by storing GRID0 again, so reading never
     * yields null.
     */
    public LVIEW_SUBTYPE getLviewSubType() {
        if (lviewSubType == null) {
            lviewSubType = LVIEW_SUBTYPE.GRID0;
        }
        return lviewSubType;
    }

    public ImageFile getMainImage() {
        return mainImage;
    }

    public List<String> getMapObjects() {
        return mapObjects;
    }

    public List<Integer> getMonthRange() {
        return monthRange;
    }

    public Map<Language, String> getMoreInfoLink() {
        if (moreInfoLink == null) {
            moreInfoLink = new HashMap<>();
        }
        return moreInfoLink;
    }

    public Map<Language, String> getMoreInfoLinkTitle() {
        if (moreInfoLinkTitle == null) {
            moreInfoLinkTitle = new HashMap<>();
        }
        return moreInfoLinkTitle;
    }

    public Map<Language, String> getName() {
        if (name == null)
            name = new HashMap<>();
        return name;
    }

    /**
     * Returns the description in currentLang. When that entry is missing or null, it returns the
     * first non-null entry in Language.values() declaration order. Returns null for a null node or
     * an empty map. Because getDescription creates the map lazily, calling this on a fresh node
     * leaves an empty map behind.
     */
    public static String getDescription(StructureNode node, Language currentLang){
        if(node == null || node.getDescription() == null || node.getDescription().size() == 0) return null;
        Object o = null;

        if(node.getDescription().get(currentLang) == null){
            for(Language l : Language.values()){
                if (node.getDescription().get(l) != null) {
                    o = node.getDescription().get(l);
                    break;
                }
            }
        } else {
            o = node.getDescription().get(currentLang);
        }

        return (String) o;
    }

    /**
     * Same lookup as getDescription(node, lang), applied to the name map: exact language first,
     * then the first non-null value in Language.values() order, null when the node is null or has
     * no names.
     */
    public static String getName(StructureNode node, Language currentLang){
        if(node == null || node.getName() == null || node.getName().size() == 0) return null;
        Object o = null;

        if(node.getName().get(currentLang) == null){
            for(Language l : Language.values()){
                if (node.getName().get(l) != null) {
                    o = node.getName().get(l);
                    break;
                }
            }
        } else {
            o = node.getName().get(currentLang);
        }

        return (String) o;
    }

    public List<String> getNodeList() {
        return nodeList;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public OWNER_TYPE getOwnerType() {
        return ownerType;
    }

    /**
     * Part of PStatus; reads pstatus, not the SyncStatus field returned by getStatus.
     */
    @Override
    public STATUS getPStatus() {
        return pstatus;
    }

    public String getParentId() {
        return parentId;
    }

    public String getPath() {
        return path;
    }

    public String getPathId() {
        return pathId;
    }

    public int getPressedAnswer() {
        return pressedAnswer;
    }

    public int getPressedSkip() {
        return pressedSkip;
    }

    public String getPrntId() {
        return prntId;
    }

    public Map<Language, List<QuestionItem>> getQuestionItems() {
        return questionItems;
    }

    public ImageFile getSecondImage() {
        return secondImage;
    }

    public String getSlug() {
        return slug;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public SyncStatus getStatus() {
        return status;
    }

    public NODE_SUBTYPE getSubType() {
        return subType;
    }

    public NODE_TYPE getType() {
        return type;
    }

    public String getUnlockConditions() {
        return unlockConditions;
    }

    public Date getUpdated() {
        return updated;
    }

    public String getUpdatedBy() {
        return updatedBy;
    }

    public List<Question> getUserProfile() {
        return userProfile;
    }

    public String getUserProfileCorrectAnswers() {
        return userProfileCorrectAnswers;
    }

    public List<Map<Language, VideoFile>> getVideos() {
        if(videos == null){
            videos = new ArrayList<>();
        }
        return videos;
    }

    public String getVisibleConditions() {
        return visibleConditions;
    }

    public boolean isAdminProtected() {
        return isAdminProtected;
    }

    public boolean isCanAddChild() {
        return canAddChild;
    }

    public boolean isCanEdit() {
        return canEdit;
    }

    public boolean isDictionaryBusiness() {
        return dictionaryBusiness;
    }

    public boolean isFromAttachment() {
        return fromAttachment;
    }

    public boolean isHasPois() {
        return hasPois;
    }

    public boolean isOnOffByPartner() {
        return isOnOffByPartner;
    }

    public boolean isPriceCategory() {
        return isPriceCategory;
    }

    public boolean isPublished() {
        return published;
    }

    public boolean isSearchable() {
        return isSearchable;
    }

    public boolean isShortcut() {
        return shortcut;
    }

    public boolean isTextUnderChildren() {
        return textUnderChildren;
    }

    /**
     * Appends all given images to the lazily created list; a null argument makes addAll throw
     * NullPointerException.
     */
    public void addImage(List<ImageFile> it){
        this.getImages().addAll(it);
    }

    /**
     * Goes through getName, so it works even before any name map was set.
     */
    public void putName(Language lang, String value) {
        this.getName().put(lang, value);
    }

    public void putDescription(Language lang, String value) {
        this.getDescription().put(lang, value);
    }

    public void setAdminProtected(boolean isAdminProtected) {
        this.isAdminProtected = isAdminProtected;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    public void setBgHorizontal(ImageFile bgHorizontal) {
        this.bgHorizontal = bgHorizontal;
    }

    public void setBgVertical(ImageFile bgVertical) {
        this.bgVertical = bgVertical;
    }

    public void setCanAddChild(boolean canAddChild) {
        this.canAddChild = canAddChild;
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    /**
     * Stores the given reference. Passing null is allowed, and the next getDescription call
     * replaces it with an empty map.
     */
    public void setDescription(Map<Language, String> description) {
        this.description = description;
    }

    public void setDictionaryBusiness(boolean dictionaryBusiness) {
        this.dictionaryBusiness = dictionaryBusiness;
    }

    public void setExtendedNodeId(String extendedNodeId) {
        this.extendedNodeId = extendedNodeId;
    }

    public void setFiles(List<AnyFile> files) {
        this.files = files;
    }

    public void setFromAttachment(boolean fromAttachment) {
        this.fromAttachment = fromAttachment;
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

    public void setHasPois(boolean hasPois) {
        this.hasPois = hasPois;
    }

    @Deprecated
    public void setHref(String href) {
        this.href = href;
    }

    public void setIcoMap(ImageFile icoMap) {
        this.icoMap = icoMap;
    }

    public void setIcoSmall(ImageFile icoSmall) {
        this.icoSmall = icoSmall;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImages(List<ImageFile> images) {
        this.images = images;
    }

    public void setInternalRefs(Map<String, String> internalRefs) {
        this.internalRefs = internalRefs;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLink(Link link) {
        this.link = link;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setLocation(RegionLocation location) {
        this.location = location;
    }

    public void setLview(LVIEW_TYPE lview) {
        this.lview = lview;
    }

    /**
     * Accepts null; getLviewSubType turns it back into GRID0 on the next read.
     */
    public void setLviewSubType(LVIEW_SUBTYPE lviewSubType) {
        this.lviewSubType = lviewSubType;
    }

    public void setMainImage(ImageFile mainImage) {
        this.mainImage = mainImage;
    }

    public void setMapObjects(List<String> mapObjects) {
        this.mapObjects = mapObjects;
    }

    public void setMonthRange(List<Integer> monthRange) {
        this.monthRange = monthRange;
    }

    public void setMoreInfoLink(Map<Language, String> moreInfoLink) {
        this.moreInfoLink = moreInfoLink;
    }

    public void setMoreInfoLinkTitle(Map<Language, String> moreInfoLinkTitle) {
        this.moreInfoLinkTitle = moreInfoLinkTitle;
    }

    public void setName(Map<Language, String> name) {
        this.name = name;
    }

    public void setNodeList(List<String> nodeList) {
        this.nodeList = nodeList;
    }

    public void setOnOffByPartner(boolean isOnOffByPartner) {
        this.isOnOffByPartner = isOnOffByPartner;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setOwnerType(OWNER_TYPE ownerType) {
        this.ownerType = ownerType;
    }

    @Override
    public void setPStatus(STATUS status) {
        this.pstatus = status;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPathId(String pathId) {
        this.pathId = pathId;
    }

    public void setPressedAnswer(int pressedAnswer) {
        this.pressedAnswer = pressedAnswer;
    }

    public void setPressedSkip(int pressedSkip) {
        this.pressedSkip = pressedSkip;
    }

    public void setPriceCategory(boolean isPriceCategory) {
        this.isPriceCategory = isPriceCategory;
    }

    public void setPrntId(String prntId) {
        this.prntId = prntId;
    }

    public void setPublished(boolean published) {
        this.published = published;
    }

    public void setQuestionItems(Map<Language, List<QuestionItem>> questionItems) {
        this.questionItems = questionItems;
    }

    public void setSearchable(boolean isSearchable) {
        this.isSearchable = isSearchable;
    }

    public void setSecondImage(ImageFile secondImage) {
        this.secondImage = secondImage;
    }

    public void setShortcut(boolean shortcut) {
        this.shortcut = shortcut;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public void setStatus(SyncStatus status) {
        this.status = status;
    }

    public void setSubType(NODE_SUBTYPE subType) {
        this.subType = subType;
    }

    public void setTextUnderChildren(boolean textUnderChildren) {
        this.textUnderChildren = textUnderChildren;
    }

    public void setType(NODE_TYPE type) {
        this.type = type;
    }

    public void setUnlockConditions(String unlockConditions) {
        this.unlockConditions = unlockConditions;
    }

    public void setUpdated(Date updated) {
        this.updated = updated;
    }

    public void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }

    public void setUserProfile(List<Question> userProfile) {
        this.userProfile = userProfile;
    }

    public void setUserProfileCorrectAnswers(String userProfileCorrectAnswers) {
        this.userProfileCorrectAnswers = userProfileCorrectAnswers;
    }

    public void setVideos(List<Map<Language, VideoFile>> videos) {
        this.videos = videos;
    }

    public void setVisibleConditions(String visibleConditions) {
        this.visibleConditions = visibleConditions;
    }

    /**
     * Builds a new map with one entry per language in languages: the language's own text when
     * present, otherwise the text stored under the fallback key found below. Example: map
     * {en:"Hi", de:"Hallo"} with languages [de, fr] gives {de:"Hallo", fr:"Hi"}. The input map is
     * not modified, and a null map or list throws NullPointerException.
     */
    public static Map<Language, String> setTextByLang(Map<Language, String> map, List<Language> languages) {

        Map<Language, String> resultMap = new HashMap<>();

        // Scans the keys for en to use as the fallback. A null key also sets the fallback to null,
        // and whichever of the two comes later in the map's iteration order wins.
        Language defaultLanguage = null;
        for (Language language : map.keySet()) {
            if (language == Language.en) {
                defaultLanguage = language;
            }
            if (language == null) {
                defaultLanguage = language;
            }
        }

        for (Language language : languages) {
            // An entry whose value is null is treated like a missing one and gets the fallback
            // text, which may itself be null.
            String lang = map.get(language) != null ? map.get(language) : map.get(defaultLanguage);
            resultMap.put(language, lang);
        }

        return resultMap;
    }
}
