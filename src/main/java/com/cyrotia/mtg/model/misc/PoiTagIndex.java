/*
 * Builds and reshapes a tree of tag nodes, each holding a set of poi ids, an insertion-ordered map
 * of child nodes keyed by string, and an optional map from price to poi ids. Nodes are filled
 * through the constructor, addPoiId, getOrCreateChildTag and merge. filterByPoiIds and
 * reduceTreeLevels both change the tree in place, and main runs them in that order on a sample
 * tree. reduceTreeLevels relies on the private rangePoiTagIndex, which lists every node in
 * pre-order as a PoiTagIndexPlacement and empties each child map. The placements are then attached
 * again so that nodes under the root nest at most two deep.
 */
package com.cyrotia.mtg.model.misc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class PoiTagIndex extends TagIndex {

    /**
     * Used only as the initial capacity of the two stacks in reduceTreeLevels; it does not limit
     * depth by itself.
     */
    private static final int MAX_TREE_LEVEL_AMOUNT = 2;

    /**
     * Ids attached directly to this node; contentEmpty and filterByPoiIds look only at this set.
     */
    private Set<String> poiIds;

    /**
     * The constructor, addPoiId, deletePoiId, setPoiIds and merge change it together with poiIds,
     * but filterByPoiIds leaves it untouched, so it can keep ids that filtering removed from
     * poiIds.
     */
    private Set<String> ids;

    /**
     * Order matters: equals compares key order, and rangePoiTagIndex and getChildTagRecursive walk
     * the children in this order.
     */
    private LinkedHashMap<String, PoiTagIndex> childTags;


    private boolean isPriceCategory;

    /**
     * Price (int) to Poi ids (string) index
     */
    private TreeMap<Integer, TreeSet<String>> priceCategoryIndex;


    public PoiTagIndex() {
        super();
    }

    /**
     * A call with no ids passes an empty array, so both sets stay empty; any given ids go into
     * poiIds and ids alike.
     */
    public PoiTagIndex(String tagId, String... poiIds) {
        super(tagId);
        if (poiIds != null && poiIds.length > 0) {
            getPoiIds().addAll(Arrays.asList(poiIds));
            getIds().addAll(Arrays.asList(poiIds));
        }
    }

    /**
     * Prunes the subtree in place and reports the ids kept at or below this node to collector. If
     * a parent holds {a,b}, its child holds {b} and the filter is {a,b}, the child keeps {b} and
     * reports it, and the parent drops b, ending with {a}.
     */
    private PoiTagIndex filterByPoiIds(Set<String> poiIdsFilter, Set<String> collector) {
        for (Iterator<String> it = getPoiIds().iterator(); it.hasNext(); ) {
            boolean delete = false;
            String next = it.next();
            // A null or empty filter keeps every id at this node.
            if (poiIdsFilter != null && !poiIdsFilter.isEmpty()) {
                if (!poiIdsFilter.contains(next)) {
                    delete = true;
                }
            }
            if (delete) {
                it.remove();
            }
        }

        // Reported before the children run, so the parent also learns of ids that this node may
        // later drop for its own children.
        if (collector != null && !contentEmpty()) {
            collector.addAll(getPoiIds());
        }

        // Gathers the ids still held anywhere below this node, so any id found deeper in the
        // subtree is removed here and stays only below.
        Set<String> emptyChildPoiIds = new HashSet<>();
        for (Iterator<Map.Entry<String, PoiTagIndex>> it = getChildTags().entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, PoiTagIndex> childEntry = it.next();
            // A child that ends with no ids and no children returns null and is unlinked through
            // the iterator.
            PoiTagIndex childTreeFiltered = childEntry.getValue().filterByPoiIds(poiIdsFilter, emptyChildPoiIds);
            if (childTreeFiltered == null) {
                it.remove();
            }
        }

        if (!emptyChildPoiIds.isEmpty()) {
            getPoiIds().removeAll(emptyChildPoiIds);
            if (collector != null) {
                collector.addAll(emptyChildPoiIds);
            }
        }

        // Null tells the caller to unlink this node.
        return contentEmpty() && getChildTags().isEmpty() ? null : this;
    }

    /**
     * Returns the direct child stored under key. When orCreate is set and none exists, it creates
     * one with the given tag id, index and path and stores it; otherwise a missing key gives null.
     */
    private PoiTagIndex getChildTag(String key, String tagId, int index, String path, boolean orCreate) {
        PoiTagIndex result = getChildTags().get(key);
        if (result == null && orCreate) {
            result = new PoiTagIndex();
            result.setDictionaryNodeId(tagId);
            result.setIndex(index);
            result.setPath(path);
            getChildTags().put(key, result);
        }
        return result;
    }

    /**
     * Walks in pre-order and maps each non-blank path to the node's own poiIds set, not a copy,
     * for nodes that have ids. When two nodes share a path, the node visited later, such as a
     * descendant, replaces the earlier entry.
     */
    private void getPoiIdsByPath(Map<String, Set<String>> collector) {
        if (getPath() != null && !"".equals(getPath().trim()) && !getPoiIds().isEmpty()) {
            collector.put(getPath(), getPoiIds());
        }

        for (PoiTagIndex currentPoiTagIndex : getChildTags().values()) {
            currentPoiTagIndex.getPoiIdsByPath(collector);
        }
    }

    /**
     * Appends this node and its subtree to items in pre-order, recording each node's depth, and
     * returns the subtree height after pass-through nodes are collapsed. A leaf returns 0, and a
     * node whose children are all leaves returns 1.
     */
    private int rangePoiTagIndex(List<PoiTagIndexPlacement> items, String poiTagIndexKey, int currentLevel) {
        PoiTagIndexPlacement currentPoiTagIndexPlacement = new PoiTagIndexPlacement(new PoiTagIndexKeyPair(poiTagIndexKey, this));
        currentPoiTagIndexPlacement.currentLevel = currentLevel;

        items.add(currentPoiTagIndexPlacement);

        int childLevel;

        if (getChildTags().isEmpty()) {
            childLevel = 0;
        } else if (getChildTags().size() == 1 && contentEmpty()) {
            if (currentLevel > 0) {
                items.remove(items.size() - 1);
            }
            Map.Entry<String, PoiTagIndex> childPoiTagIndexEntry = (Map.Entry<String, PoiTagIndex>) getChildTags().entrySet().toArray()[0];
            childLevel =  childPoiTagIndexEntry.getValue().rangePoiTagIndex(items, childPoiTagIndexEntry.getKey(), currentLevel <= 0 ? currentLevel + 1 : currentLevel);
        } else {
            // Height is one more than the tallest child, so children of heights 0 and 1 give 2.
            // Leaves and pass-through nodes leave childrenLevelAmount at 0.
            childLevel = 0;
            for (Map.Entry<String, PoiTagIndex> currentChildTag : getChildTags().entrySet()) {
                childLevel = Math.max(childLevel, currentChildTag.getValue().rangePoiTagIndex(items, currentChildTag.getKey(), currentLevel + 1));
            }
            childLevel++;
            currentPoiTagIndexPlacement.childrenLevelAmount = childLevel;
        }

        // From here on the children are held only by the placements in items, so reduceTreeLevels
        // must attach them again or they drop out of the tree.
        getChildTags().clear();

        return childLevel;
    }

    public void addPoiId(String poiId) {
        getPoiIds().add(poiId);
        getIds().add(poiId);
    }


    /**
     * Creates the price map on first use and stores the id in a sorted set under its price. poiIds
     * and ids are not changed, so contentEmpty ignores this index.
     */
    public void addPoiToPriceCategory(int price, String poiId) {
        Integer priceI = price;
        if (priceCategoryIndex == null) {
            priceCategoryIndex = new TreeMap<>();
        }
        TreeSet<String> ids = priceCategoryIndex.get(priceI);
        if (ids == null) {
            ids = new TreeSet<>();
            priceCategoryIndex.put(priceI, ids);
        }
        ids.add(poiId);
    }

    /**
     * Clones the children recursively and copies both id sets into new HashSets, so the copy's id
     * sets no longer iterate in sorted order. priceCategoryIndex is not rebuilt here and stays as
     * super.clone() left it.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        PoiTagIndex copy = (PoiTagIndex) super.clone();
        copy.childTags = new LinkedHashMap<>();
        if (childTags != null) {
            for (Map.Entry<String, PoiTagIndex> currentChildTagEntry : childTags.entrySet()) {
                copy.childTags.put(currentChildTagEntry.getKey(), (PoiTagIndex) currentChildTagEntry.getValue().clone());
            }
        }
        copy.poiIds = new HashSet<>(getPoiIds());
        copy.ids = new HashSet<>(getIds());
        return copy;
    }

    /**
     * Only direct poiIds count, so a node with children, with entries in ids or with prices can
     * still be empty.
     */
    @Override
    public boolean contentEmpty() {
        return getPoiIds().isEmpty();
    }

    /**
     * Removes the id from this node and every descendant; priceCategoryIndex keeps it.
     */
    public void deletePoiId(String poiId) {
        getPoiIds().remove(poiId);
        getIds().remove(poiId);
        for (PoiTagIndex currentChildTag : getChildTags().values()) {
            currentChildTag.deletePoiId(poiId);
        }
    }

    /**
     * Child keys are compared as ordered lists, so the same children added in a different order
     * make two nodes unequal.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PoiTagIndex)) {
            return false;
        }
        if (!super.equals(obj)) {
            return false;
        }

        PoiTagIndex targetTag = (PoiTagIndex) obj;

        if (!getPoiIds().equals(targetTag.getPoiIds())) {
            return false;
        }
        if (!getIds().equals(targetTag.getIds())) {
            return false;
        }
        if (!new ArrayList(getChildTags().keySet()).equals(new ArrayList<>(targetTag.getChildTags().keySet()))) {
            return false;
        }
        for (Map.Entry<String, PoiTagIndex> currentChildTagEntry : getChildTags().entrySet()) {
            if (!currentChildTagEntry.getValue().equals(targetTag.getChildTags().get(currentChildTagEntry.getKey()))) {
                return false;
            }
        }

        // Together with the next check, this makes a null price map and an empty one count as
        // equal; contents are compared only when both maps exist.
        if (priceCategoryIndex == null || priceCategoryIndex.isEmpty()) {
            if (targetTag.priceCategoryIndex != null && !targetTag.priceCategoryIndex.isEmpty()) {
                return false;
            }
        }
        if (targetTag.priceCategoryIndex == null || targetTag.priceCategoryIndex.isEmpty()) {
            if (priceCategoryIndex != null && !priceCategoryIndex.isEmpty()) {
                return false;
            }
        }
        if (priceCategoryIndex != null && targetTag.priceCategoryIndex != null && !priceCategoryIndex.equals(targetTag.priceCategoryIndex)) {
            return false;
        }

        if (isPriceCategory != targetTag.isPriceCategory) {
            return false;
        }

        return true;
    }

    /**
     * Prunes this tree in place and returns this node, or null when no ids and no children survive
     * anywhere.
     */
    public PoiTagIndex filterByPoiIds(Set<String> poiIdsFilter) {
        return filterByPoiIds(poiIdsFilter, null);
    }

    /**
     * Builds a new sorted union of poiIds over the subtree; the ids sets are not included.
     */
    public Set<String> getAllPoiIds() {
        TreeSet<String> poiIds = new TreeSet<>(getPoiIds());
        for (PoiTagIndex currentChildTag : getChildTags().values()) {
            poiIds.addAll(currentChildTag.getAllPoiIds());
        }
        return poiIds;
    }

    public PoiTagIndex getChildTag(String key) {
        return getChildTag(key, null, -1, null, false);
    }

    /**
     * Checks all direct children first, then searches each child's subtree depth-first in
     * insertion order, returning the first match or null.
     */
    public PoiTagIndex getChildTagRecursive(String key) {
        PoiTagIndex result = getChildTags().get(key);
        if (result == null) {
            for (PoiTagIndex currentChildPoiTagIndex : getChildTags().values()) {
                result = currentChildPoiTagIndex.getChildTagRecursive(key);
                if (result != null) {
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public Map<String, PoiTagIndex> getChildTags() {
        if (childTags == null) {
            childTags = new LinkedHashMap<>();
        }
        return childTags;
    }

    /**
     * Created on first use as a TreeSet, so it iterates in sorted order until clone replaces it
     * with a HashSet.
     */
    public Set<String> getIds() {
        if (ids == null) {
            ids = new TreeSet<>();
        }
        return ids;
    }

    public PoiTagIndex getOrCreateChildTag(String key, String tagId, int index, String path) {
        return getChildTag(key, tagId, index, path, true);
    }

    public Set<String> getPoiIds() {
        if (poiIds == null) {
            poiIds = new TreeSet<>();
        }
        return poiIds;
    }

    /**
     * The map's values are the nodes' own sets, so changing them changes the tree.
     */
    public Map<String, Set<String>> getPoiIdsByPath() {
        Map<String, Set<String>> result = new HashMap<>();
        getPoiIdsByPath(result);
        return result;
    }


    public TreeMap<Integer, TreeSet<String>> getPriceCategoryIndex() {
        return priceCategoryIndex;
    }

    public boolean isPriceCategory() {
        return isPriceCategory;
    }

    /**
     * Unions both id sets and merges children with matching keys recursively.
     */
    public void merge(PoiTagIndex sourcePoiTagIndex) {
        getPoiIds().addAll(sourcePoiTagIndex.getPoiIds());
        getIds().addAll(sourcePoiTagIndex.getIds());
        for (Map.Entry<String, PoiTagIndex> currentSourceChildTagIndex : sourcePoiTagIndex.getChildTags().entrySet()) {
            if (getChildTags().containsKey(currentSourceChildTagIndex.getKey())) {
                getChildTags().get(currentSourceChildTagIndex.getKey()).merge(currentSourceChildTagIndex.getValue());
            } else {
                // The source child is linked, not copied, so both trees share that subtree
                // afterwards.
                getChildTags().put(currentSourceChildTagIndex.getKey(), currentSourceChildTagIndex.getValue());
            }
        }
        // With no map of its own, this node takes the source's map itself; otherwise, prices it
        // lacks share the source's sets.
        if (getPriceCategoryIndex() == null) {
            setPriceCategoryIndex(sourcePoiTagIndex.getPriceCategoryIndex());
        } else if (sourcePoiTagIndex.getPriceCategoryIndex() != null) {
            for (Map.Entry<Integer, TreeSet<String>> currentIndexEntry : sourcePoiTagIndex.getPriceCategoryIndex().entrySet()) {
                if (getPriceCategoryIndex().containsKey(currentIndexEntry.getKey())) {
                    getPriceCategoryIndex().get(currentIndexEntry.getKey()).addAll(currentIndexEntry.getValue());
                } else {
                    getPriceCategoryIndex().put(currentIndexEntry.getKey(), currentIndexEntry.getValue());
                }
            }
        }
    }

    /**
     * Flattens the tree in place. Subtrees of height two or more are broken up, and nodes of
     * height one keep their leaf children. In main, root→1→1.1→1.1.1 becomes a root with children
     * 1 and 1.1, and 1.1 keeps 1.1.1.
     */
    public void reduceTreeLevels() {
        ArrayList<PoiTagIndexPlacement> items = new ArrayList<>();
        rangePoiTagIndex(items, null, 0);
        // Drops the root's own placement, which rangePoiTagIndex always adds first at level 0.
        items.remove(0);

        // Parallel stacks of open parent maps and their levels; index 0 is the root map at level
        // 0.
        ArrayList<Map<String, PoiTagIndex>> currentPoiTagIndexLevelStack = new ArrayList<>(MAX_TREE_LEVEL_AMOUNT);
        ArrayList<Integer> levelStack = new ArrayList<>(MAX_TREE_LEVEL_AMOUNT);

        currentPoiTagIndexLevelStack.add(getChildTags());
        levelStack.add(0);

        int currentLevel = 0;
        for (PoiTagIndexPlacement currentPoiTagIndexPlacement : items) {
            // A placement whose level is not deeper than the innermost open parent is not that
            // parent's descendant, so parents are closed until a shallower one is on top. The root
            // entry is never closed, because every placement has level 1 or more.
            while (currentPoiTagIndexPlacement.currentLevel <= levelStack.get(currentLevel)) {
                currentPoiTagIndexLevelStack.remove(currentLevel);
                levelStack.remove(currentLevel);
                currentLevel--;
            }
            // Height two or more: the node stays only if it has ids. Its map is not pushed, so its
            // descendants are attached to the same map as the node, next to it.
            if (currentPoiTagIndexPlacement.childrenLevelAmount >= 2) {
                if (!currentPoiTagIndexPlacement.poiTagIndexKeyPair.poiTagIndex.contentEmpty()) {
                    currentPoiTagIndexLevelStack.get(currentLevel).put(currentPoiTagIndexPlacement.poiTagIndexKeyPair.key, currentPoiTagIndexPlacement.poiTagIndexKeyPair.poiTagIndex);
                }
            } else {
                // A leaf, or a node whose children are all leaves, keeps its place. The latter
                // opens a level, so the children that follow it in items go back under it.
                currentPoiTagIndexLevelStack.get(currentLevel).put(currentPoiTagIndexPlacement.poiTagIndexKeyPair.key, currentPoiTagIndexPlacement.poiTagIndexKeyPair.poiTagIndex);
                if (currentPoiTagIndexPlacement.childrenLevelAmount > 0) {
                    currentPoiTagIndexLevelStack.add(currentPoiTagIndexPlacement.poiTagIndexKeyPair.poiTagIndex.getChildTags());
                    levelStack.add(currentPoiTagIndexPlacement.currentLevel);
                    currentLevel++;
                }
            }
        }

        // While the root has a single child, that child is removed and its children become the
        // root's. The child's own ids are not carried over, and a lone leaf leaves the root with
        // no children.
        while (getChildTags().size() == 1) {
            PoiTagIndex newRootTagIndex = (PoiTagIndex) getChildTags().values().toArray()[0];
            getChildTags().clear();
            getChildTags().putAll(newRootTagIndex.getChildTags());
        }
    }

    /**
     * Keys missing from orderKeys are dropped, keys absent from the map are stored with a null
     * value, and a repeated key keeps its first position.
     */
    @Override
    public void resortChildTags(Collection<String> orderKeys) {
        LinkedHashMap<String, PoiTagIndex> newChildTags = new LinkedHashMap<>();
        for (String currentKey : orderKeys) {
            newChildTags.put(currentKey, getChildTags().get(currentKey));
        }
        this.childTags = newChildTags;
    }

    /**
     * Copies into the existing sets instead of keeping the argument; a null argument throws after
     * poiIds has already been cleared.
     */
    public void setPoiIds(Set<String> poiIds) {
        getPoiIds().clear();
        getPoiIds().addAll(poiIds);

        getIds().clear();
        getIds().addAll(poiIds);
    }

    public void setPriceCategory(boolean isPriceCategory) {
        this.isPriceCategory = isPriceCategory;
    }

    public void setPriceCategoryIndex(TreeMap<Integer, TreeSet<String>> priceCategoryIndex) {
        this.priceCategoryIndex = priceCategoryIndex;
    }

    @Override
    public String toString() {
        // Adds the poi ids only when the node has some.
        return super.toString()
                + (!contentEmpty()
                    ? "\npoiIds: " + getPoiIds()
                    : ""
                );
    }

    /**
     * Pairs a node with the key it had in its parent's map, so reduceTreeLevels can put it back
     * under that key.
     */
    public static class PoiTagIndexKeyPair {

        public String key;

        public PoiTagIndex poiTagIndex;

        public PoiTagIndexKeyPair() {
        }

        public PoiTagIndexKeyPair(String key, PoiTagIndex poiTagIndex) {
            this.poiTagIndex = poiTagIndex;
            this.key = key;
        }
    }

    /**
     * One pre-order entry of the flattened tree that rangePoiTagIndex builds and reduceTreeLevels
     * consumes.
     */
    public static class PoiTagIndexPlacement {

        public PoiTagIndexKeyPair poiTagIndexKeyPair;

        /**
         * Subtree height after pass-through nodes collapse: 0 for a leaf, 1 when all children are
         * leaves.
         */
        public int childrenLevelAmount;

        /**
         * Depth at which the node is attached again; a collapsed pass-through node hands its depth
         * to its child.
         */
        public int currentLevel;

        public PoiTagIndexPlacement(PoiTagIndexKeyPair poiTagIndexKeyPair) {
            this.poiTagIndexKeyPair = poiTagIndexKeyPair;
        }

        @Override
        public String toString() {
            return "" + "key: " + poiTagIndexKeyPair.key + ", id: " + poiTagIndexKeyPair.poiTagIndex.getDictionaryNodeId()
                    + ", childrenLevelAmount: " + childrenLevelAmount + ", currentLevel: " + currentLevel;
        }
    }


    /**
     * Builds a sample tree in which only 1, 1.1, 1.1.1 and 2.1 hold ids, then filters, reduces and
     * prints it.
     */
    public static void main(String[] args) {
        PoiTagIndex root = new PoiTagIndex();

        PoiTagIndexPlacement targetNode = null;
        PoiTagIndexPlacement currentParent = null;
        PoiTagIndexPlacement topLevelNode = null;

        targetNode = new PoiTagIndexPlacement(new PoiTagIndexKeyPair("0", new PoiTagIndex("0")));
        root.getChildTags().put(targetNode.poiTagIndexKeyPair.key, targetNode.poiTagIndexKeyPair.poiTagIndex);
        currentParent = targetNode;
        topLevelNode = targetNode;

        targetNode = new PoiTagIndexPlacement(new PoiTagIndexKeyPair("0.1", new PoiTagIndex("0.1")));
        currentParent.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(targetNode.poiTagIndexKeyPair.key, targetNode.poiTagIndexKeyPair.poiTagIndex);
        currentParent = targetNode;

        PoiTagIndexPlacement siblingTargetNode = new PoiTagIndexPlacement(new PoiTagIndexKeyPair("0.1.1", new PoiTagIndex("0.1.1")));
        currentParent.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(siblingTargetNode.poiTagIndexKeyPair.key, siblingTargetNode.poiTagIndexKeyPair.poiTagIndex);

        targetNode = new PoiTagIndexPlacement(new PoiTagIndexKeyPair("0.2", new PoiTagIndex("0.2")));
        topLevelNode.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(targetNode.poiTagIndexKeyPair.key, targetNode.poiTagIndexKeyPair.poiTagIndex);

        targetNode = new PoiTagIndexPlacement(new PoiTagIndexKeyPair("1", new PoiTagIndex("1", "poi_1")));
        root.getChildTags().put(targetNode.poiTagIndexKeyPair.key, targetNode.poiTagIndexKeyPair.poiTagIndex);
        currentParent = targetNode;
        topLevelNode = targetNode;

        targetNode = new PoiTagIndexPlacement(new PoiTagIndexKeyPair("1.1", new PoiTagIndex("1.1", "poi_1_1")));
        currentParent.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(targetNode.poiTagIndexKeyPair.key, targetNode.poiTagIndexKeyPair.poiTagIndex);
        currentParent = targetNode;

        targetNode = new PoiTagIndexPlacement(new PoiTagIndexKeyPair("1.1.1", new PoiTagIndex("1.1.1", "poi_1_1_1")));
        currentParent.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(targetNode.poiTagIndexKeyPair.key, targetNode.poiTagIndexKeyPair.poiTagIndex);

        siblingTargetNode = new PoiTagIndexPlacement(new PoiTagIndexKeyPair("1.1.2", new PoiTagIndex("1.1.2")));
        currentParent.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(siblingTargetNode.poiTagIndexKeyPair.key, siblingTargetNode.poiTagIndexKeyPair.poiTagIndex);

        targetNode = new PoiTagIndexPlacement(new PoiTagIndexKeyPair("1.2", new PoiTagIndex("1.2")));
        topLevelNode.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(targetNode.poiTagIndexKeyPair.key, targetNode.poiTagIndexKeyPair.poiTagIndex);

        siblingTargetNode = new PoiTagIndexPlacement(new PoiTagIndexKeyPair("1.3", new PoiTagIndex("1.3")));
        topLevelNode.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(siblingTargetNode.poiTagIndexKeyPair.key, siblingTargetNode.poiTagIndexKeyPair.poiTagIndex);
        currentParent = siblingTargetNode;

        targetNode = new PoiTagIndexPlacement(new PoiTagIndexKeyPair("1.3.1", new PoiTagIndex("1.3.1")));
        currentParent.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(targetNode.poiTagIndexKeyPair.key, targetNode.poiTagIndexKeyPair.poiTagIndex);

        siblingTargetNode = new PoiTagIndexPlacement(new PoiTagIndexKeyPair("1.3.2", new PoiTagIndex("1.3.2")));
        currentParent.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(siblingTargetNode.poiTagIndexKeyPair.key, siblingTargetNode.poiTagIndexKeyPair.poiTagIndex);
        targetNode = siblingTargetNode;

        siblingTargetNode = new PoiTagIndexPlacement(new PoiTagIndexKeyPair("1.3.2.1", new PoiTagIndex("1.3.2.1")));
        targetNode.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(siblingTargetNode.poiTagIndexKeyPair.key, siblingTargetNode.poiTagIndexKeyPair.poiTagIndex);

        siblingTargetNode = new PoiTagIndexPlacement(new PoiTagIndexKeyPair("1.3.2.2", new PoiTagIndex("1.3.2.2")));
        targetNode.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(siblingTargetNode.poiTagIndexKeyPair.key, siblingTargetNode.poiTagIndexKeyPair.poiTagIndex);

        siblingTargetNode = new PoiTagIndexPlacement(new PoiTagIndexKeyPair("1.3.2.3", new PoiTagIndex("1.3.2.3")));
        targetNode.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(siblingTargetNode.poiTagIndexKeyPair.key, siblingTargetNode.poiTagIndexKeyPair.poiTagIndex);

        siblingTargetNode = new PoiTagIndexPlacement(new PoiTagIndexKeyPair("1.3.3", new PoiTagIndex("1.3.3")));
        currentParent.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(siblingTargetNode.poiTagIndexKeyPair.key, siblingTargetNode.poiTagIndexKeyPair.poiTagIndex);

        siblingTargetNode = new PoiTagIndexPlacement(new PoiTagIndexKeyPair("1.4", new PoiTagIndex("1.4")));
        topLevelNode.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(siblingTargetNode.poiTagIndexKeyPair.key, siblingTargetNode.poiTagIndexKeyPair.poiTagIndex);

        siblingTargetNode = new PoiTagIndexPlacement(new PoiTagIndexKeyPair("1.5", new PoiTagIndex("1.5")));
        topLevelNode.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(siblingTargetNode.poiTagIndexKeyPair.key, siblingTargetNode.poiTagIndexKeyPair.poiTagIndex);
        currentParent = siblingTargetNode;

        siblingTargetNode = new PoiTagIndexPlacement(new PoiTagIndexKeyPair("1.5.1", new PoiTagIndex("1.5.1")));
        currentParent.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(siblingTargetNode.poiTagIndexKeyPair.key, siblingTargetNode.poiTagIndexKeyPair.poiTagIndex);

        targetNode = new PoiTagIndexPlacement(new PoiTagIndexKeyPair("2", new PoiTagIndex("2")));
        root.getChildTags().put(targetNode.poiTagIndexKeyPair.key, targetNode.poiTagIndexKeyPair.poiTagIndex);
        currentParent = targetNode;

        targetNode = new PoiTagIndexPlacement(new PoiTagIndexKeyPair("2.1", new PoiTagIndex("2.1", "poi_2")));
        currentParent.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(targetNode.poiTagIndexKeyPair.key, targetNode.poiTagIndexKeyPair.poiTagIndex);

        siblingTargetNode = new PoiTagIndexPlacement(new PoiTagIndexKeyPair("2.2", new PoiTagIndex("2.2")));
        currentParent.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(siblingTargetNode.poiTagIndexKeyPair.key, siblingTargetNode.poiTagIndexKeyPair.poiTagIndex);

        targetNode = new PoiTagIndexPlacement(new PoiTagIndexKeyPair("2.3", new PoiTagIndex("2.3")));
        currentParent.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(targetNode.poiTagIndexKeyPair.key, targetNode.poiTagIndexKeyPair.poiTagIndex);
        currentParent = targetNode;

        targetNode = new PoiTagIndexPlacement(new PoiTagIndexKeyPair("2.3.1", new PoiTagIndex("2.3.1")));
        currentParent.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(targetNode.poiTagIndexKeyPair.key, targetNode.poiTagIndexKeyPair.poiTagIndex);

        // Keeps only the chain 1→1.1→1.1.1. Branch 0 has no ids, and 2.1 loses poi_2, so 2 is
        // removed once it has no children.
        root.filterByPoiIds(new HashSet<>(Arrays.asList("poi_1", "poi_1_1", "poi_1_1_1")));

        // Placements are root(0), 1(level 1, height 2), 1.1(2, 1) and 1.1.1(3, 0). Node 1 has ids,
        // so it stays under the root, and 1.1 opens a level for 1.1.1.
        root.reduceTreeLevels();
        System.out.println(root);
    }
}
