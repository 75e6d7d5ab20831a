/*
 * Keeps a tree of tag nodes, each holding a sorted set of integer campaign ids plus a parallel set
 * of their string forms, with children kept in insertion order under string keys. Campaign ids can
 * be added, deleted, merged in from another tree or filtered to an allowed set. Filtering prunes
 * each branch left without ids and strips from a node any id that a descendant already holds.
 * reduceTreeLevels flattens the tree in two passes: rangePoiTagIndex detaches the nodes into a
 * depth-first list of placements that record depth and subtree height, and that list is then
 * replayed onto a stack of parent maps. main filters a sample tree before reducing it.
 */
package com.cyrotia.mtg.model.misc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class AdsNodeTagIndex extends TagIndex {

    /**
     * Height limit for reduceTreeLevels: a placement whose subtree is at least this many levels
     * tall gets no children back, so its descendants attach to a higher node; it also sizes the
     * parent stack lists.
     */
    private static final int MAX_TREE_LEVEL_AMOUNT = 2;
    /**
     * Campaign ids of this node only, held in a TreeSet once created; an empty set is what
     * contentEmpty reports as no content.
     */
    private Set<Integer> campaignIds;
    /**
     * Children by key in insertion order; equals compares this order and resortChildTags rewrites
     * it.
     */
    private LinkedHashMap<String, AdsNodeTagIndex> childTags;
    /**
     * String forms of the campaign ids, kept in step with campaignIds by the mutators of this
     * class, so a removal must touch both sets.
     */
    private Set<String> ids;

    /**
     * Leaves all fields null; the lazy getters create the sets and the map on first use.
     */
    public AdsNodeTagIndex() {
    }

    /**
     * Passes the node id to TagIndex and adds each given id through addCampaignId so both sets are
     * filled; with no varargs or a null array the node starts without content.
     */
    public AdsNodeTagIndex(String dictionaryNodeId, int... campaignIds) {
        super(dictionaryNodeId);
        if (campaignIds != null && campaignIds.length > 0) {
            for (int i = 0; i < campaignIds.length; i++) {
                addCampaignId(campaignIds[i]);
            }
        }
    }

    /**
     * Prunes this subtree in place and returns this node, or null when it ends with neither
     * campaign ids nor children, which tells the caller to remove it. A null or empty allowed set
     * keeps every id, so only empty branches are pruned and ids repeated below are stripped.
     * usedCampaignIds, when not null, collects every id still held in this subtree so the parent
     * can drop its own copies.
     */
    private AdsNodeTagIndex filterByCampaignIds(Set<Integer> campaignIds, Set<Integer> usedCampaignIds) {
        //allow only given campaignIds to remain
        Iterator<Integer> iterator = getCampaignIds().iterator();
        while (iterator.hasNext()) {
            int campaignId = iterator.next();
            // The allowed-set check sits inside the loop, so with null or empty campaignIds the
            // loop removes nothing.
            if (campaignIds != null && !campaignIds.isEmpty()) {
                if (!campaignIds.contains(campaignId)) {
                    iterator.remove();
                    getIds().remove(String.valueOf(campaignId));
                }
            }
        }
        //add everything used in the subtree (also for usage with given null campaignIds)
        if (usedCampaignIds != null && !contentEmpty()) {
            // This node's ids reach the parent's set before the subtree pass, so the parent drops
            // them too.
            usedCampaignIds.addAll(getCampaignIds());
        }

        //subtree
        Set<Integer> usedSubtreeCampaignIds = new HashSet<>();
        Iterator<Map.Entry<String, AdsNodeTagIndex>> iterator2 = getChildTags().entrySet().iterator();
        while (iterator2.hasNext()) {
            Map.Entry<String, AdsNodeTagIndex> next = iterator2.next();
            AdsNodeTagIndex poiTagIndex = next.getValue();
            // With allowed {1, 11, 111} from main, node 1.1.1 keeps 111 and returns itself, while
            // node 2.1 loses id 2, has no children and returns null.
            poiTagIndex = poiTagIndex.filterByCampaignIds(campaignIds, usedSubtreeCampaignIds);
            if (poiTagIndex == null) {
                // Removing through the entry iterator avoids a ConcurrentModificationException on
                // the LinkedHashMap during iteration.
                iterator2.remove();
            }
        }

        if (!usedSubtreeCampaignIds.isEmpty()) {
            //remove all campaign ids of this node which are already used in the subtree (they do not add any value)
            getCampaignIds().removeAll(usedSubtreeCampaignIds);
            for (Integer usedCampaignId : usedSubtreeCampaignIds) {
                getIds().remove(String.valueOf(usedCampaignId));
            }

            // Passing the subtree ids upward lets every ancestor drop them; in main node 1
            // receives 11 from its child and 111 from its grandchild.
            if (usedCampaignIds != null) {
                usedCampaignIds.addAll(usedSubtreeCampaignIds);
            }
        }

        // A null result makes the caller delete this entry; for the root the result is only handed
        // back by the public overload.
        return contentEmpty() && getChildTags().isEmpty() ? null : this;
    }

    /**
     * Looks up the child under the given key (the parameter named campaignIds is that map key);
     * when create is true and none exists it builds a node with the given id, index and path and
     * stores it, otherwise a missing child yields null.
     */
    private AdsNodeTagIndex getChildTag(String campaignIds, String id, int index, String path, boolean create) {
        AdsNodeTagIndex poiTagIndex = getChildTags().get(campaignIds);
        if (poiTagIndex == null && create) {
            //create new childTag
            poiTagIndex = new AdsNodeTagIndex();
            poiTagIndex.setDictionaryNodeId(id);
            poiTagIndex.setIndex(index);
            poiTagIndex.setPath(path);

            getChildTags().put(campaignIds, poiTagIndex);
        }
        return poiTagIndex;
    }

    /**
     * Builds a sample tree whose only campaign ids are 1 on node 1, 11 on 1.1, 111 on 1.1.1 and 2
     * on 2.1, with each key equal to its node id. It then filters to {1, 11, 111}, reduces and
     * prints the root.
     */
    public static void main(String[] args) {
        AdsNodeTagIndex poiTagIndex = new AdsNodeTagIndex();

        PoiTagIndexKeyPair poiTagIndexKeyPair = new PoiTagIndexKeyPair("0", new AdsNodeTagIndex("0"));
        PoiTagIndexPlacement poiTagIndexPlacement = new PoiTagIndexPlacement(poiTagIndexKeyPair);
        poiTagIndex.getChildTags().put(poiTagIndexPlacement.poiTagIndexKeyPair.key, poiTagIndexPlacement.poiTagIndexKeyPair.poiTagIndex);

        poiTagIndexKeyPair = new PoiTagIndexKeyPair("0.1", new AdsNodeTagIndex("0.1"));
        PoiTagIndexPlacement poiTagIndexPlacement1 = new PoiTagIndexPlacement(poiTagIndexKeyPair);
        poiTagIndexPlacement.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(poiTagIndexPlacement1.poiTagIndexKeyPair.key, poiTagIndexPlacement1.poiTagIndexKeyPair.poiTagIndex);

        poiTagIndexKeyPair = new PoiTagIndexKeyPair("0.1.1", new AdsNodeTagIndex("0.1.1"));
        PoiTagIndexPlacement poiTagIndexPlacement2 = new PoiTagIndexPlacement(poiTagIndexKeyPair);
        poiTagIndexPlacement1.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(poiTagIndexPlacement2.poiTagIndexKeyPair.key, poiTagIndexPlacement2.poiTagIndexKeyPair.poiTagIndex);

        poiTagIndexKeyPair = new PoiTagIndexKeyPair("0.2", new AdsNodeTagIndex("0.2"));
        PoiTagIndexPlacement poiTagIndexPlacement3 = new PoiTagIndexPlacement(poiTagIndexKeyPair);
        poiTagIndexPlacement.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(poiTagIndexPlacement3.poiTagIndexKeyPair.key, poiTagIndexPlacement3.poiTagIndexKeyPair.poiTagIndex);


        poiTagIndexKeyPair = new PoiTagIndexKeyPair("1", new AdsNodeTagIndex("1", 1));
        poiTagIndexPlacement = new PoiTagIndexPlacement(poiTagIndexKeyPair);
        poiTagIndex.getChildTags().put(poiTagIndexPlacement.poiTagIndexKeyPair.key, poiTagIndexPlacement.poiTagIndexKeyPair.poiTagIndex);

        poiTagIndexKeyPair = new PoiTagIndexKeyPair("1.1", new AdsNodeTagIndex("1.1", 11));
        poiTagIndexPlacement2 = new PoiTagIndexPlacement(poiTagIndexKeyPair);
        poiTagIndexPlacement.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(poiTagIndexPlacement2.poiTagIndexKeyPair.key, poiTagIndexPlacement2.poiTagIndexKeyPair.poiTagIndex);

        //1.1.1
        poiTagIndexKeyPair = new PoiTagIndexKeyPair("1.1.1", new AdsNodeTagIndex("1.1.1", 111));
        PoiTagIndexPlacement poiTagIndexPlacement4 = new PoiTagIndexPlacement(poiTagIndexKeyPair);
        poiTagIndexPlacement2.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(poiTagIndexPlacement4.poiTagIndexKeyPair.key, poiTagIndexPlacement4.poiTagIndexKeyPair.poiTagIndex);

        //1.1.2
        poiTagIndexKeyPair = new PoiTagIndexKeyPair("1.1.2", new AdsNodeTagIndex("1.1.2"));
        PoiTagIndexPlacement poiTagIndexPlacement5 = new PoiTagIndexPlacement(poiTagIndexKeyPair);
        poiTagIndexPlacement2.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(poiTagIndexPlacement5.poiTagIndexKeyPair.key, poiTagIndexPlacement5.poiTagIndexKeyPair.poiTagIndex);

        poiTagIndexKeyPair = new PoiTagIndexKeyPair("1.2", new AdsNodeTagIndex("1.2"));
        PoiTagIndexPlacement poiTagIndexPlacement6 = new PoiTagIndexPlacement(poiTagIndexKeyPair);
        poiTagIndexPlacement.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(poiTagIndexPlacement6.poiTagIndexKeyPair.key, poiTagIndexPlacement6.poiTagIndexKeyPair.poiTagIndex);

        poiTagIndexKeyPair = new PoiTagIndexKeyPair("1.3", new AdsNodeTagIndex("1.3"));
        poiTagIndexPlacement2 = new PoiTagIndexPlacement(poiTagIndexKeyPair);
        poiTagIndexPlacement.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(poiTagIndexPlacement2.poiTagIndexKeyPair.key, poiTagIndexPlacement2.poiTagIndexKeyPair.poiTagIndex);

        //1.3.1
        poiTagIndexKeyPair = new PoiTagIndexKeyPair("1.3.1", new AdsNodeTagIndex("1.3.1"));
        PoiTagIndexPlacement poiTagIndexPlacement7 = new PoiTagIndexPlacement(poiTagIndexKeyPair);
        poiTagIndexPlacement2.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(poiTagIndexPlacement7.poiTagIndexKeyPair.key, poiTagIndexPlacement7.poiTagIndexKeyPair.poiTagIndex);

        //1.3.2
        poiTagIndexKeyPair = new PoiTagIndexKeyPair("1.3.2", new AdsNodeTagIndex("1.3.2"));
        PoiTagIndexPlacement poiTagIndexPlacement8 = new PoiTagIndexPlacement(poiTagIndexKeyPair);
        poiTagIndexPlacement2.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(poiTagIndexPlacement8.poiTagIndexKeyPair.key, poiTagIndexPlacement8.poiTagIndexKeyPair.poiTagIndex);

        //1.3.2.1
        poiTagIndexKeyPair = new PoiTagIndexKeyPair("1.3.2.1", new AdsNodeTagIndex("1.3.2.1"));
        PoiTagIndexPlacement poiTagIndexPlacement9 = new PoiTagIndexPlacement(poiTagIndexKeyPair);
        poiTagIndexPlacement8.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(poiTagIndexPlacement9.poiTagIndexKeyPair.key, poiTagIndexPlacement9.poiTagIndexKeyPair.poiTagIndex);

        //1.3.2.2
        poiTagIndexKeyPair = new PoiTagIndexKeyPair("1.3.2.2", new AdsNodeTagIndex("1.3.2.2"));
        PoiTagIndexPlacement poiTagIndexPlacement10 = new PoiTagIndexPlacement(poiTagIndexKeyPair);
        poiTagIndexPlacement8.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(poiTagIndexPlacement10.poiTagIndexKeyPair.key, poiTagIndexPlacement10.poiTagIndexKeyPair.poiTagIndex);

        //1.3.2.3
        poiTagIndexKeyPair = new PoiTagIndexKeyPair("1.3.2.3", new AdsNodeTagIndex("1.3.2.3"));
        PoiTagIndexPlacement poiTagIndexPlacement11 = new PoiTagIndexPlacement(poiTagIndexKeyPair);
        poiTagIndexPlacement8.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(poiTagIndexPlacement11.poiTagIndexKeyPair.key, poiTagIndexPlacement11.poiTagIndexKeyPair.poiTagIndex);

        //1.3.3
        poiTagIndexKeyPair = new PoiTagIndexKeyPair("1.3.3", new AdsNodeTagIndex("1.3.3"));
        PoiTagIndexPlacement poiTagIndexPlacement12 = new PoiTagIndexPlacement(poiTagIndexKeyPair);
        poiTagIndexPlacement2.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(poiTagIndexPlacement12.poiTagIndexKeyPair.key, poiTagIndexPlacement12.poiTagIndexKeyPair.poiTagIndex);

        //1.4
        poiTagIndexKeyPair = new PoiTagIndexKeyPair("1.4", new AdsNodeTagIndex("1.4"));
        PoiTagIndexPlacement poiTagIndexPlacement13 = new PoiTagIndexPlacement(poiTagIndexKeyPair);
        poiTagIndexPlacement.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(poiTagIndexPlacement13.poiTagIndexKeyPair.key, poiTagIndexPlacement13.poiTagIndexKeyPair.poiTagIndex);

        //1.5
        poiTagIndexKeyPair = new PoiTagIndexKeyPair("1.5", new AdsNodeTagIndex("1.5"));
        PoiTagIndexPlacement poiTagIndexPlacement14 = new PoiTagIndexPlacement(poiTagIndexKeyPair);
        poiTagIndexPlacement.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(poiTagIndexPlacement14.poiTagIndexKeyPair.key, poiTagIndexPlacement14.poiTagIndexKeyPair.poiTagIndex);

        //1.5.1
        poiTagIndexKeyPair = new PoiTagIndexKeyPair("1.5.1", new AdsNodeTagIndex("1.5.1"));
        PoiTagIndexPlacement poiTagIndexPlacement15 = new PoiTagIndexPlacement(poiTagIndexKeyPair);
        poiTagIndexPlacement14.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(poiTagIndexPlacement15.poiTagIndexKeyPair.key, poiTagIndexPlacement15.poiTagIndexKeyPair.poiTagIndex);


        //2
        poiTagIndexKeyPair = new PoiTagIndexKeyPair("2", new AdsNodeTagIndex("2"));
        PoiTagIndexPlacement poiTagIndexPlacement16 = new PoiTagIndexPlacement(poiTagIndexKeyPair);
        poiTagIndex.getChildTags().put(poiTagIndexPlacement16.poiTagIndexKeyPair.key, poiTagIndexPlacement16.poiTagIndexKeyPair.poiTagIndex);

        //2.1
        poiTagIndexKeyPair = new PoiTagIndexKeyPair("2.1", new AdsNodeTagIndex("2.1", 2));
        PoiTagIndexPlacement poiTagIndexPlacement17 = new PoiTagIndexPlacement(poiTagIndexKeyPair);
        poiTagIndexPlacement16.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(poiTagIndexPlacement17.poiTagIndexKeyPair.key, poiTagIndexPlacement17.poiTagIndexKeyPair.poiTagIndex);

        //2.2
        poiTagIndexKeyPair = new PoiTagIndexKeyPair("2.2", new AdsNodeTagIndex("2.2"));
        PoiTagIndexPlacement poiTagIndexPlacement18 = new PoiTagIndexPlacement(poiTagIndexKeyPair);
        poiTagIndexPlacement16.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(poiTagIndexPlacement18.poiTagIndexKeyPair.key, poiTagIndexPlacement18.poiTagIndexKeyPair.poiTagIndex);

        //2.3
        poiTagIndexKeyPair = new PoiTagIndexKeyPair("2.3", new AdsNodeTagIndex("2.3"));
        PoiTagIndexPlacement poiTagIndexPlacement19 = new PoiTagIndexPlacement(poiTagIndexKeyPair);
        poiTagIndexPlacement16.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(poiTagIndexPlacement19.poiTagIndexKeyPair.key, poiTagIndexPlacement19.poiTagIndexKeyPair.poiTagIndex);

        //2.3.1
        poiTagIndexKeyPair = new PoiTagIndexKeyPair("2.3.1", new AdsNodeTagIndex("2.3.1"));
        PoiTagIndexPlacement poiTagIndexPlacement20 = new PoiTagIndexPlacement(poiTagIndexKeyPair);
        poiTagIndexPlacement19.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(poiTagIndexPlacement20.poiTagIndexKeyPair.key, poiTagIndexPlacement20.poiTagIndexKeyPair.poiTagIndex);

        // Filtering removes the 0 branch, nodes 1.1.2 and 1.2 to 1.5 with their subtrees, and the
        // whole 2 branch, leaving root, 1, 1.1 and 1.1.1 in a chain.
        poiTagIndex.filterByCampaignIds(new HashSet<>(Arrays.asList(1, 11, 111)));

        // The root has one child, node 1, which gets level 1 and height 2, so it ends as a plain
        // child of the root beside 1.1, which keeps 1.1.1 under it.
        poiTagIndex.reduceTreeLevels();

        System.out.println(poiTagIndex);
    }

    /**
     * Walks the subtree depth first, appending one placement per kept node in visit order with its
     * level, and returns the subtree height below this node: 0 for a leaf, otherwise one more than
     * the tallest child. A node without campaign ids and exactly one child is skipped when level >
     * 0: its placement is removed, the child takes its level, and the child's height passes
     * through unchanged. Each visited child map is cleared afterwards, so only the list holds the
     * nodes.
     */
    private int rangePoiTagIndex(List<PoiTagIndexPlacement> poiTagIndexPlacements, String key, int level) {
        PoiTagIndexPlacement poiTagIndexPlacement = new PoiTagIndexPlacement(new PoiTagIndexKeyPair(key, this));
        poiTagIndexPlacement.currentLevel = level;
        poiTagIndexPlacements.add(poiTagIndexPlacement);

        int childrenLevelAmount = 0;
        if (!getChildTags().isEmpty()) {
            if (getChildTags().size() == 1 && contentEmpty()) {
                if (level > 0) {
                    //a node without content and with only one child is skipped, the child takes its place (the root is kept)
                    poiTagIndexPlacements.remove(poiTagIndexPlacements.size() - 1);
                }
                Map.Entry<String, AdsNodeTagIndex> onlyChild = (Map.Entry<String, AdsNodeTagIndex>) getChildTags().entrySet().toArray()[0];
                // A skipped node's child keeps the same level, but the root's only child still
                // goes to level 1, so no placement after the root has level 0, which
                // reduceTreeLevels relies on to keep its stack base.
                childrenLevelAmount = onlyChild.getValue().rangePoiTagIndex(poiTagIndexPlacements, onlyChild.getKey(), level > 0 ? level : level + 1);
            } else {
                for (Map.Entry<String, AdsNodeTagIndex> entry : getChildTags().entrySet()) {
                    // In main after filtering, 1.1.1 returns 0, node 1.1 gets 0 + 1 = 1 and node 1
                    // gets 1 + 1 = 2.
                    childrenLevelAmount = Math.max(childrenLevelAmount, entry.getValue().rangePoiTagIndex(poiTagIndexPlacements, entry.getKey(), level + 1));
                }
                childrenLevelAmount++;
                // Only this branch stores the height on the placement; a skipped node's placement
                // is already gone, and a root on the single-child path keeps 0.
                poiTagIndexPlacement.childrenLevelAmount = childrenLevelAmount;
            }
            //the subtree is now held by the placements list
            getChildTags().clear();
        }
        return childrenLevelAmount;
    }

    /**
     * Adds to both sets together; an id already present leaves both unchanged.
     */
    public void addCampaignId(Integer campaignId) {
        getCampaignIds().add(campaignId);
        getIds().add(String.valueOf(campaignId));
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        AdsNodeTagIndex adsNodeTagIndex = (AdsNodeTagIndex) super.clone();
        adsNodeTagIndex.childTags = new LinkedHashMap<>();
        if (childTags != null) {
            for (Map.Entry<String, AdsNodeTagIndex> entry : childTags.entrySet()) {
                adsNodeTagIndex.childTags.put(entry.getKey(), (AdsNodeTagIndex) entry.getValue().clone());
            }
        }
        adsNodeTagIndex.campaignIds = new TreeSet<>(getCampaignIds());
        adsNodeTagIndex.ids = new TreeSet<>(getIds());
        return adsNodeTagIndex;
    }

    @Override
    public boolean contentEmpty() {
        return getCampaignIds().isEmpty();
    }

    /**
     * Removes the id from this node and recursively from every descendant; nodes left empty stay
     * in the tree.
     */
    public void deleteCampaignId(Integer campaignId) {
        getCampaignIds().remove(campaignId);
        getIds().remove(String.valueOf(campaignId));
        for (AdsNodeTagIndex poiTagIndex : getChildTags().values()) {
            poiTagIndex.deleteCampaignId(campaignId);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof AdsNodeTagIndex)) {
            return false;
        }
        if (!super.equals(obj)) {
            return false;
        }
        AdsNodeTagIndex adsNodeTagIndex = (AdsNodeTagIndex) obj;
        if (!getCampaignIds().equals(adsNodeTagIndex.getCampaignIds())) {
            return false;
        }
        if (!getIds().equals(adsNodeTagIndex.getIds())) {
            return false;
        }

        //child tags
        if (!new ArrayList<>(getChildTags().keySet()).equals(new ArrayList<>(adsNodeTagIndex.getChildTags().keySet()))
                ) {
            return false;
        }
        for (Map.Entry<String, AdsNodeTagIndex> entry : getChildTags().entrySet()) {
            if (!entry.getValue().equals(adsNodeTagIndex.getChildTags().get(entry.getKey()))) {
                return false;
            }
        }

        return true;
    }

    /**
     * The root's own ids are not collected, and a null result means the whole tree was pruned,
     * which the caller must handle.
     */
    public AdsNodeTagIndex filterByCampaignIds(Set<Integer> campaignIds) {
        return filterByCampaignIds(campaignIds, null);
    }

    /**
     * Unions this node's ids with every descendant's into a new sorted set, so changing the result
     * does not touch the tree.
     */
    public Set<Integer> getAllCampaignIds() {
        Set<Integer> allCampaignIds = new TreeSet<>(getCampaignIds());
        for (AdsNodeTagIndex poiTagIndex : getChildTags().values()) {
            allCampaignIds.addAll(poiTagIndex.getAllCampaignIds());
        }
        return allCampaignIds;
    }

    /**
     * Returns the live set, created empty on the first call; editing it directly leaves ids
     * unchanged, so the matching string must be changed too.
     */
    public Set<Integer> getCampaignIds() {
        if (campaignIds == null) {
            campaignIds = new TreeSet<>();
        }
        return campaignIds;
    }

    /**
     * Lookup only: returns null when no child has this key and never creates one.
     */
    public AdsNodeTagIndex getChildTag(String key) {
        return getChildTag(key, null, -1, null, false);
    }

    @Override
    public Map<String, AdsNodeTagIndex> getChildTags() {
        if (childTags == null) {
            childTags = new LinkedHashMap<>();
        }
        return childTags;
    }

    public Set<String> getIds() {
        if (ids == null) {
            ids = new TreeSet<>();
        }
        return ids;
    }

    /**
     * The first argument is the child's map key; an existing child is returned as is and id, index
     * and path are then not applied.
     */
    public AdsNodeTagIndex getOrCreateChildTag(String campaignIds, String id, int index, String path) {
        return getChildTag(campaignIds, id, index, path, true);
    }

    /**
     * Unions the other node's id sets into this one and merges children with matching keys
     * recursively; a child whose key is new here is inserted as the other tree's own instance, not
     * a copy, after the existing keys.
     */
    public void merge(AdsNodeTagIndex poiTagIndex) {
        //add all campaign ids of other to this one
        getCampaignIds().addAll(poiTagIndex.getCampaignIds());
        getIds().addAll(poiTagIndex.getIds());
        //merge subtrees recursively
        for (Map.Entry<String, AdsNodeTagIndex> entry : poiTagIndex.getChildTags().entrySet()) {
            if (getChildTags().containsKey(entry.getKey())) {
                getChildTags().get(entry.getKey()).merge(entry.getValue());
            } else {
                getChildTags().put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Flattens the tree so nodes with deep subtrees lose their children: rangePoiTagIndex detaches
     * all nodes into an ordered placement list, then each placement is reattached to the map on
     * top of a stack of parent maps. A placement of height 2 or more goes to the current parent,
     * or is dropped if it has no ids, and gets no children back; a shorter one is reattached and,
     * if it has children, its own map is pushed so following deeper placements go under it.
     */
    public void reduceTreeLevels() {
        List<PoiTagIndexPlacement> poiTagIndexPlacements = new ArrayList<>();
        rangePoiTagIndex(poiTagIndexPlacements, null, 0);
        // Drops the root's own placement; the root's child map, emptied by the walk, becomes the
        // base of the stack.
        poiTagIndexPlacements.remove(0);

        List<Map<String, AdsNodeTagIndex>> parents = new ArrayList<>(MAX_TREE_LEVEL_AMOUNT);
        List<Integer> parentsLevel = new ArrayList<>(MAX_TREE_LEVEL_AMOUNT);
        parents.add(getChildTags());
        // Level 0 marks the base; every remaining placement has level 1 or more, so the pop loop
        // never removes it.
        parentsLevel.add(0);

        int currentParentIndex = 0;
        for (PoiTagIndexPlacement poiTagIndexPlacement : poiTagIndexPlacements) {
            //if the next placement is on another level, remove the parents from the stack
            while (poiTagIndexPlacement.currentLevel <= parentsLevel.get(currentParentIndex)) {
                parents.remove(currentParentIndex);
                parentsLevel.remove(currentParentIndex);
                currentParentIndex--;
            }

            // In main node 1 has height 2, so it stays on the root with its ids but no children,
            // and the following 1.1 attaches to the root instead.
            if (poiTagIndexPlacement.childrenLevelAmount >= MAX_TREE_LEVEL_AMOUNT) {
                // An empty tall node is dropped, yet its descendants still follow in the list and
                // attach to the current parent, so only the node itself disappears.
                if (!poiTagIndexPlacement.poiTagIndexKeyPair.poiTagIndex.contentEmpty()) {
                    //if there are campaign ids in this one, put it on the parent node childTags
                    //keep subtree as it is (there are too many children to be put on the current parent node)
                    parents.get(currentParentIndex).put(poiTagIndexPlacement.poiTagIndexKeyPair.key, poiTagIndexPlacement.poiTagIndexKeyPair.poiTagIndex);
                }
            } else {
                //put it one level higher
                parents.get(currentParentIndex).put(poiTagIndexPlacement.poiTagIndexKeyPair.key, poiTagIndexPlacement.poiTagIndexKeyPair.poiTagIndex);
                // Only height 1 reaches here with children; its pushed map receives the following
                // deeper placements, as 1.1 receives 1.1.1 in main.
                if (poiTagIndexPlacement.childrenLevelAmount > 0) {
                    //it has children, make room for them on the stack
                    parents.add(poiTagIndexPlacement.poiTagIndexKeyPair.poiTagIndex.getChildTags());
                    parentsLevel.add(poiTagIndexPlacement.currentLevel);
                    currentParentIndex++;
                }
            }
        }

        //as long as there is only one child without campaign ids, replace it by its own children
        while (getChildTags().size() == 1
                && ((AdsNodeTagIndex) getChildTags().values().toArray()[0]).contentEmpty()) {
            // Each pass moves the single empty child's children onto the root; it stops when the
            // root has zero or several children or the only child has ids.
            AdsNodeTagIndex thisChild = (AdsNodeTagIndex) getChildTags().values().toArray()[0];
            getChildTags().clear();
            getChildTags().putAll(thisChild.getChildTags());
        }
    }

    @Override
    public void resortChildTags(Collection<String> keys) {
        LinkedHashMap<String, AdsNodeTagIndex> newChildTags = new LinkedHashMap<>();
        //keep the order as in the given keys
        for (String key : keys) {
            newChildTags.put(key, getChildTags().get(key));
        }
        this.childTags = newChildTags;
    }

    /**
     * campaignIds must not be null; both sets keep their identity, so references taken from the
     * getters see the new values.
     */
    public void setCampaignIds(Set<Integer> campaignIds) {
        //clear and refill the existing sets instead of replacing them
        getCampaignIds().clear();
        getCampaignIds().addAll(campaignIds);

        getIds().clear();
        for (Integer value : campaignIds) {
            getIds().add(String.valueOf(value));
        }
    }

    @Override
    public String toString() {
        return super.toString()
                + (!contentEmpty() ? "\ncampaignIds: " + getCampaignIds() : "")
                ;
    }

    /**
     * Pairs a node with the key it is stored under in its parent's map, so reduceTreeLevels can
     * reattach it under the same key.
     */
    public static class PoiTagIndexKeyPair {
        public AdsNodeTagIndex poiTagIndex;
        public String key;

        public PoiTagIndexKeyPair() {
        }

        public PoiTagIndexKeyPair(String key, AdsNodeTagIndex poiTagIndex) {
            this.poiTagIndex = poiTagIndex;
            this.key = key;
        }
    }

    /**
     * One entry of the list built by rangePoiTagIndex; reduceTreeLevels reads its level and height
     * to decide where the node goes.
     */
    public static class PoiTagIndexPlacement {
        /**
         * Subtree height from the walk: 0 for leaves and for a root on the single-child path.
         */
        public int childrenLevelAmount;
        /**
         * Depth in the walk, where a skipped node's child takes the skipped node's level; the root
         * is 0.
         */
        public int currentLevel;
        public PoiTagIndexKeyPair poiTagIndexKeyPair;

        public PoiTagIndexPlacement(PoiTagIndexKeyPair poiTagIndexKeyPair) {
            this.poiTagIndexKeyPair = poiTagIndexKeyPair;
        }

        @Override
        public String toString() {
            return "key: " + this.poiTagIndexKeyPair.key
                    + ", id: " + this.poiTagIndexKeyPair.poiTagIndex.getDictionaryNodeId()
                    + ", childrenLevelAmount: " + this.childrenLevelAmount
                    + ", currentLevel: " + this.currentLevel;
        }
    }
}
