/*
 * Collects three sorted, duplicate-free sets of string ids plus a searchable flag, and can merge
 * other indexes into itself. Each set is created on first access by its getter, so the add
 * methods, equals and hashCode all go through the getters and never meet a null set.
 */
package com.cyrotia.mtg.model.misc;

import java.util.Set;
import java.util.TreeSet;

public class NodeIndex implements Cloneable {
    private Set<String>         poiIds;
    private Set<String>         advIds;
    private Set<String>         speIds;
    private boolean             isSearchable;


    public void addAdvIds(Set<String> advIds) {
        getAdvIds().addAll(advIds);
    }

    /**
     * A null argument is ignored; otherwise the other index's ids are added to the matching sets,
     * and its searchable flag is not copied.
     */
    public void addNodeIndex(NodeIndex nodeIndex) {
        if (nodeIndex == null) {
            return;
        }
        getPoiIds().addAll(nodeIndex.getPoiIds());
        getAdvIds().addAll(nodeIndex.getAdvIds());
        getSpeIds().addAll(nodeIndex.getSpeIds());
    }

    public void addPoiIds(Set<String> poiIds) {
        getPoiIds().addAll(poiIds);
    }

    public void addSpeIds(Set<String> speIds) {
        getSpeIds().addAll(speIds);
    }

    /**
     * Compares only the three id sets, not isSearchable. Because the getters create empty sets, an
     * index whose sets were never touched equals one whose sets are empty, and calling equals
     * creates the other object's sets.
     */
    @Override
    public boolean equals(Object obj) {
        NodeIndex nodeIndex;

        if (!(obj instanceof NodeIndex)) {
            return false;
        }
        nodeIndex = (NodeIndex) obj;
        if (!getPoiIds().equals(nodeIndex.getPoiIds())) {
            return false;
        }
        if (!getAdvIds().equals(nodeIndex.getAdvIds())) {
            return false;
        }
        if (!getSpeIds().equals(nodeIndex.getSpeIds())) { 
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = getPoiIds().hashCode();
        result = 31 * result + getAdvIds().hashCode();
        return 31 * result + getSpeIds().hashCode();
    }

    public Set<String> getAdvIds() {
        if (advIds == null) {
            advIds = new TreeSet<String>();
        }
        return advIds;
    }

    public Set<String> getPoiIds() {
        if (poiIds == null) {
            poiIds = new TreeSet<String>();
        }
        return poiIds;
    }

    public Set<String> getSpeIds() {
        if (speIds == null) {
            speIds = new TreeSet<String>();
        }
        return speIds;
    }

    public boolean isSearchable() {
        return isSearchable;
    }

    public void setSearchable(boolean isSearchable) {
        this.isSearchable = isSearchable;
    }

}
