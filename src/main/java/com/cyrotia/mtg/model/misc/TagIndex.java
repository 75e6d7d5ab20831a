/*
 * Abstract node of a tree of tags: each node holds a dictionaryNodeId, a path and an int index,
 * while subclasses supply the child map through getChildTags and the reordering through
 * resortChildTags. assignThroughIndex numbers the whole tree depth first, and sortChildByIndex
 * then walks it and reorders each child map by ascending index, calling resortChildTags only where
 * the key order differs. equals compares index, id and path but not children, and toString prints
 * the subtree recursively.
 */
package com.cyrotia.mtg.model.misc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public abstract class TagIndex implements Cloneable {
    private String dictionaryNodeId;
    private int index;
    private String path;

    public TagIndex() {}

    public TagIndex(String dictionaryNodeId) {
        this.dictionaryNodeId = dictionaryNodeId;
    }

    /**
     * Gives this node startIndex, then numbers each child subtree in the child map's iteration
     * order, passing on the next free number, and returns one past the last index used. Example
     * from 0: root gets 0, first child 1, its only child 2, second child 3, and the call returns
     * 4.
     */
    public int assignThroughIndex(int startIndex) {
        int index = startIndex;
        setIndex(index);

        index++;

        if (getChildTags().isEmpty()) {
            return index;
        }

        for (TagIndex childTagIndex : getChildTags().values()) {
            index = childTagIndex.assignThroughIndex(index);
        }

        return index;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone already copies all three fields, since the class implements Cloneable; the
        // setter calls below assign the same values again.
        TagIndex tagIndex = (TagIndex) super.clone();

        tagIndex.setDictionaryNodeId(dictionaryNodeId);
        tagIndex.setIndex(index);
        tagIndex.setPath(path);

        return tagIndex;
    }

    public abstract boolean contentEmpty();

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TagIndex)) {
            return false;
        }

        TagIndex that = (TagIndex) o;

        if (this.getIndex() != that.getIndex()) {
            return false;
        }

        // A null id and an empty id count as equal, so null against "" passes, while "a" against
        // null or "a" against "b" fails; the path check below uses the same rule.
        if (this.getDictionaryNodeId() == null && that.getDictionaryNodeId() != null && !"".equals(that.getDictionaryNodeId())
                || that.getDictionaryNodeId() == null && this.getDictionaryNodeId() != null && !"".equals(this.getDictionaryNodeId())
                || this.getDictionaryNodeId() != null && that.getDictionaryNodeId() != null && !this.getDictionaryNodeId().equals(that.getDictionaryNodeId())) {
            return false;
        }

        if (this.getPath() == null && that.getPath() != null && !"".equals(that.getPath())
                || that.getPath() == null && this.getPath() != null && !"".equals(this.getPath())
                || this.getPath() != null && that.getPath() != null && !this.getPath().equals(that.getPath())) {
            return false;
        }

        return true;
    }

    public abstract Map<String, ? extends TagIndex> getChildTags();

    public String getDictionaryNodeId() {
        return this.dictionaryNodeId;
    }

    public int getIndex() {
        return index;
    }

    public String getPath() {
        return path;
    }

    public abstract void resortChildTags(Collection<String> newOrder);

    public void setDictionaryNodeId(String dictionaryNodeId) {
        this.dictionaryNodeId = dictionaryNodeId;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void sortChildByIndex() {
        if (getChildTags().isEmpty()) {
            return;
        }

        // The TreeMap orders child keys by ascending index; two children with the same index share
        // one entry, and the key seen later in iteration wins.
        SortedMap<Integer, String> sortedMap = new TreeMap<>();

        for (Map.Entry<String, ? extends TagIndex> entry : getChildTags().entrySet()) {
            TagIndex currTagIndex = entry.getValue();

            sortedMap.put(currTagIndex.getIndex(), entry.getKey());
        }

        ArrayList<String> sourceKeys = new ArrayList<>(getChildTags().keySet());
        ArrayList<String> sortedKeys = new ArrayList<>(sortedMap.values());

        // Resorts only when the map's current key order differs, e.g. keys [b, a] with indexes 2
        // and 1 give sorted [a, b] and trigger resortChildTags.
        if (!sourceKeys.equals(sortedKeys)) {
            resortChildTags(sortedMap.values());
        }

        // Reads getChildTags again after any resort, so the recursion follows the new order.
        for (TagIndex childTagIndex : getChildTags().values()) {
            childTagIndex.sortChildByIndex();
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("dictionaryNodeId: ").append(dictionaryNodeId).append(", index: ").append(index);

        if (!getChildTags().isEmpty()) {
            sb.append(", childTags: ");
            for (Map.Entry<String, ? extends TagIndex> entry : getChildTags().entrySet()) {
                // Appends each child's own toString, so grandchildren follow their parent on
                // further lines.
                sb.append("\n").append(entry.getKey()).append(": ").append(entry.getValue());
            }
        }

        return sb.toString();
    }

    public static class PoiTagIndexKeyPair {
        public String key;
        public TagIndex poiTagIndex;

        public PoiTagIndexKeyPair() {}

        public PoiTagIndexKeyPair(String key, TagIndex poiTagIndex) {
            this.poiTagIndex = poiTagIndex;
            this.key = key;
        }
    }

    public static class PoiTagIndexPlacement {
        public int childrenLevelAmount;
        public int currentLevel;
        public PoiTagIndexKeyPair poiTagIndexKeyPair;

        public PoiTagIndexPlacement(PoiTagIndexKeyPair poiTagIndexKeyPair) {
            this.poiTagIndexKeyPair = poiTagIndexKeyPair;
        }

        @Override
        public String toString() {
            // The nested class reads the node's private dictionaryNodeId directly.
            return "key: " + poiTagIndexKeyPair.key
                    + ", id: " + poiTagIndexKeyPair.poiTagIndex.dictionaryNodeId
                    + ", childrenLevelAmount: " + childrenLevelAmount
                    + ", currentLevel: " + currentLevel;
        }
    }
}
