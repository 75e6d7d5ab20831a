/*
 * Models a node in a tag tree: each tag has a title, an attachment string, the key of its parent
 * tag, a list of POI ids and a map of child tags that are themselves PoiTag instances. The parent
 * is only a string, so walking upward needs a lookup elsewhere, while walking downward follows the
 * map.
 */
package com.cyrotia.audioguide.data.couch.data;

import java.util.HashMap;
import java.util.List;

public class PoiTag {

    private String tag;
    private String title;
    private String attachment;
    private String parenttag;
    private List<String> poiIds;

    public String getAttachment() {
        return attachment;
    }

    /**
     * No lazy creation here, unlike the estimation classes, so this may return null.
     */
    public HashMap<String, PoiTag> getChildtags() {
        return childtags;
    }

    public String getParenttag() {
        return parenttag;
    }

    public List<String> getPoiIds() {
        return poiIds;
    }

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public void setChildtags(HashMap<String, PoiTag> childtags) {
        this.childtags = childtags;
    }

    public void setParenttag(String parenttag) {
        this.parenttag = parenttag;
    }

    public void setPoiIds(List<String> poiIds) {
        this.poiIds = poiIds;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Declared after the methods that use it, which Java allows.
     */
    private HashMap<String, PoiTag> childtags;

}
