/*
 * Opens or closes the sub tag panel of one tag row inside a FilterViewFast and keeps the tag's
 * selection in step with AppData. Opening builds a fresh FilterListAdapter of the tag's child
 * tags, assigns it to filterView.filterSource, and wires the select all button; both that button
 * and each item toggle update AppData's selected tags set and its per tag sub tag map, the panel's
 * row views, the badge, and then re-run the filter. In the shared map a missing entry means every
 * child is allowed, while a stored set limits the tag to those children. Every click, open or
 * close, ends by installing a new OK listener.
 */
package app.transport;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.sqllite.GlobalSearchHelper;
import com.cyrotia.audioguide.ui.activities.hotels.ViewTextCallback;
import com.cyrotia.audioguide.ui.components.FilterViewFast;
import com.cyrotia.mtg.model.misc.PoiTagIndex;
import com.cyrotia.mtg.model.mobile.ILabelledImage;

import app.guide.ui.FilterListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TagFilterClickListener implements View.OnClickListener {


    /**
     * The parent tag whose children fill the sub list; its dictionary node id is the key in
     * AppData's sub tag map.
     */
    public final PoiTagIndex tagIndex;
    public final ImageView arrowView;
    public final ImageView badgeView;
    public final FilterViewFast filterView;
    /**
     * The row view that is added to or removed from selectedItemsPanel as this tag becomes
     * selected or unselected.
     */
    public final RelativeLayout tagRow;

    public TagFilterClickListener(final FilterViewFast filterView, final ImageView arrowView, final PoiTagIndex tagIndex, final RelativeLayout tagRow, final ImageView badgeView) {
        this.filterView = filterView;
        this.arrowView = arrowView;
        this.tagIndex = tagIndex;
        this.tagRow = tagRow;
        this.badgeView = badgeView;
    }

    @Override
    public void onClick(final View v) {

        // The visible sub list is the open state, so a second tap closes it through whatever OK
        // listener the previous click installed.
        if (this.filterView.subTagRecyclerView.getVisibility() == View.VISIBLE) {
            // sub tag list is open: close it
            this.filterView.okButton.performClick();
            this.arrowView.setRotation(0.0f);
        } else {
            // open the sub tag list
            this.arrowView.setRotation(180.0f);
            // setup the subFilter
            final Map<String, PoiTagIndex> map = this.tagIndex.getChildTags();
            // Child tags are re-keyed by dictionary node id so adapter selections, which are ids,
            // can be mapped back to PoiTagIndex objects; children sharing an id collapse to one.
            final Map<String, PoiTagIndex> tagMap = new HashMap<>();
            final List<PoiTagIndex> tagList = new ArrayList<>(map.values());
            tagMap.clear();
            for (final PoiTagIndex tag : tagList) {
                tagMap.put(tag.getDictionaryNodeId(), tag);
            }
            // Loads the displayable items for those ids; the size of this list is later treated as
            // "all children".
            final List<ILabelledImage> filterItems = GlobalSearchHelper.getFromDbsByIds(new ArrayList<>(tagMap.keySet()));
            final ArrayList<String> selectedIds = new ArrayList<>();
            final Set<PoiTagIndex> set = AppData.getInstance().getSubTagIndexMap().get(this.tagIndex.getDictionaryNodeId());
            // A stored set preselects only its members; with no entry every child starts checked,
            // e.g. 4 children and a stored set of 2 gives 2 checked, no entry gives 4.
            if (set != null && !set.isEmpty()) {
                for (final PoiTagIndex tag : set) {
                    selectedIds.add(tag.getDictionaryNodeId());
                }
            } else {
                selectedIds.addAll(tagMap.keySet());
            }
            this.filterView.filterSource = new FilterListAdapter(filterItems, new ViewTextCallback() {
                @Override
                public void onValueChosen(final View view, final String text) {
                    // item is toggled
                    if (TagFilterClickListener.this.filterView.filterSource.selectedIds.isEmpty()) {
                        // removing a tag
                        AppData.getInstance().getSubTagIndexMap().remove(TagFilterClickListener.this.tagIndex.getDictionaryNodeId());
                        AppData.getInstance().getSelectedTags().remove(TagFilterClickListener.this.tagIndex);
                        TagFilterClickListener.this.filterView.selectedItemsPanel.removeView(TagFilterClickListener.this.tagRow);
                        final ILabelledImage image = TagFilterClickListener.this.filterView.imagesById.get(TagFilterClickListener.this.tagIndex.getDictionaryNodeId());
                        // The tag's own image is put back into the list in name order if it was
                        // filtered out, and only that inserted position is notified.
                        if (!TagFilterClickListener.this.filterView.filteredImages.contains(image)) {
                            // re-add the filtered POI
                            TagFilterClickListener.this.filterView.filteredImages.add(image);
                            Collections.sort(TagFilterClickListener.this.filterView.filteredImages, TagFilterClickListener.this.filterView.nameComparator);
                            TagFilterClickListener.this.filterView.filterModel.notifyItemInserted(TagFilterClickListener.this.filterView.filteredImages.indexOf(image));
                        }

                    } else {
                        // adding a tag
                        if (AppData.getInstance().getSelectedTags().add(TagFilterClickListener.this.tagIndex)) {
                            TagFilterClickListener.this.filterView.selectedItemsPanel.addView(TagFilterClickListener.this.tagRow);
                            TagFilterClickListener.this.filterView.scrollSelectedToEnd();
                        }
                        // Checking every child is stored as no restriction: with 3 of 3 the map
                        // entry is removed and the badge hidden, with 2 of 3 a set of those 2 is
                        // stored and the badge shown.
                        if (TagFilterClickListener.this.filterView.filterSource.selectedIds.size() == filterItems.size()) {
                            // all sub tags selected: no sub tag restriction
                            AppData.getInstance().getSubTagIndexMap().remove(TagFilterClickListener.this.tagIndex.getDictionaryNodeId());
                            TagFilterClickListener.this.badgeView.setVisibility(View.INVISIBLE);
                        } else {
                            final Set<PoiTagIndex> set = new HashSet<>();
                            for (final String id : TagFilterClickListener.this.filterView.filterSource.selectedIds) {
                                // Ids not present in tagMap would add null to the stored set.
                                set.add(tagMap.get(id));
                            }
                            AppData.getInstance().getSubTagIndexMap().put(TagFilterClickListener.this.tagIndex.getDictionaryNodeId(), set);
                            TagFilterClickListener.this.badgeView.setVisibility(View.VISIBLE);
                            TagFilterClickListener.this.badgeView.bringToFront();
                        }
                    }
                    // Runs after every toggle so the latch, the select all icon and the filtered
                    // results match the new AppData state.
                    TagFilterClickListener.this.filterView.updateLatchVisibility();
                    FilterViewFast.updateSelectAllIcon(TagFilterClickListener.this.filterView, TagFilterClickListener.this.tagIndex);
                    TagFilterClickListener.this.filterView.applyFilter();
                }

            }, selectedIds);
            this.filterView.subTagRecyclerView.setAdapter(this.filterView.filterSource);
            // setup click on "select all"
            this.filterView.selectAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    RecyclerView.Adapter adapter;
                    ILabelledImage image;
                    FilterViewFast filterViewFast;
                    // Clearing the ids and the map entry first means both branches end with no sub
                    // tag restriction and the badge hidden.
                    TagFilterClickListener.this.filterView.filterSource.selectedIds.clear();
                    AppData.getInstance().getSubTagIndexMap().remove(TagFilterClickListener.this.tagIndex.getDictionaryNodeId());
                    TagFilterClickListener.this.badgeView.setVisibility(View.INVISIBLE);
                    // Select all works as a toggle on the parent tag: an unselected tag becomes
                    // selected with every child checked, a selected one is removed with none
                    // checked.
                    if (!AppData.getInstance().getSelectedTags().contains(TagFilterClickListener.this.tagIndex)) {
                        // add tag
                        TagFilterClickListener.this.filterView.filterSource.selectedIds.addAll(tagMap.keySet());
                        AppData.getInstance().getSelectedTags().add(TagFilterClickListener.this.tagIndex);
                        TagFilterClickListener.this.filterView.selectedItemsPanel.addView(TagFilterClickListener.this.tagRow);
                        image = TagFilterClickListener.this.filterView.imagesById.get(TagFilterClickListener.this.tagIndex.getDictionaryNodeId());
                        filterViewFast = TagFilterClickListener.this.filterView;
                        adapter = filterViewFast.filterModel;
                        adapter.notifyDataSetChanged();
                    } else {
                        // remove tag
                        AppData.getInstance().getSelectedTags().remove(TagFilterClickListener.this.tagIndex);
                        TagFilterClickListener.this.filterView.selectedItemsPanel.removeView(TagFilterClickListener.this.tagRow);
                        // re-add the filtered POI
                        image = TagFilterClickListener.this.filterView.imagesById.get(TagFilterClickListener.this.tagIndex.getDictionaryNodeId());
                        if (!TagFilterClickListener.this.filterView.filteredImages.contains(image)) {
                            TagFilterClickListener.this.filterView.filteredImages.add(image);
                            Collections.sort(TagFilterClickListener.this.filterView.filteredImages, TagFilterClickListener.this.filterView.nameComparator);
                            filterViewFast = TagFilterClickListener.this.filterView;
                            adapter = filterViewFast.filterModel;
                            adapter.notifyItemInserted(TagFilterClickListener.this.filterView.filteredImages.indexOf(image));
                        }
                    }
                    // Redraws the sub list so its check marks follow the cleared or refilled
                    // selectedIds.
                    TagFilterClickListener.this.filterView.filterSource.notifyDataSetChanged();
                    TagFilterClickListener.this.filterView.updateLatchVisibility();
                    FilterViewFast.updateSelectAllIcon(TagFilterClickListener.this.filterView, TagFilterClickListener.this.tagIndex);
                    TagFilterClickListener.this.filterView.applyFilter();
                }

            });
            // show the sub tag list instead of the tag list
            this.filterView.subTagRecyclerView.setVisibility(View.VISIBLE);
            this.filterView.selectAllLayout.setVisibility(View.VISIBLE);
            this.filterView.okButton.setVisibility(View.VISIBLE);
            this.filterView.tagRecyclerView.setVisibility(View.GONE);
            FilterViewFast.updateSelectAllIcon(this.filterView, this.tagIndex);
        }
        // Set after either branch, so the OK button always closes the panel for the tag clicked
        // most recently and resets its arrow.
        this.filterView.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                TagFilterClickListener.this.arrowView.setRotation(0.0f);
                FilterViewFast.hideSubTagList(TagFilterClickListener.this.filterView);
            }
        });
    }

}
