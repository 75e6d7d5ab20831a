/*
 * Pairs a POI id with its tag keys, which PoiFilter matches by prefix.
 */
package com.cyrotia.audioguide.data;

import java.util.ArrayList;
import java.util.List;

/**
 * POJO for pair (<ID>-><TAG KEYS>)
 */
public class PoiTagKeys {
    private String id;
    private List<String> tagKeys;

    public PoiTagKeys() {
    }

    public PoiTagKeys(String id, List<String> tagKeys) {
        this.id = id;
        setTagKeys(tagKeys);
    }

    public String getId() {
        return id;
    }

    /**
     * A null list is replaced by an empty list stored in the field, so callers can loop without a
     * null check, and additions through the returned list persist.
     */
    public List<String> getTagKeys() {
        if (tagKeys == null){
            tagKeys = new ArrayList<>();
        }
        return tagKeys;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTagKeys(List<String> tagKeys) {
        this.tagKeys = tagKeys;
    }
}
