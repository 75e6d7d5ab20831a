package listeners;

import android.view.View;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.components.FilterViewFast;
import com.cyrotia.mtg.model.misc.PoiTagIndex;
import com.cyrotia.mtg.model.mobile.ILabelledImage;

import java.util.Collections;

/**
 * The cross on a selected tag chip: the tag and its sub-tag choice are dropped, the tag goes back
 * to the grid, and the POIs are filtered again.
 */
public class GroupRecord implements View.OnClickListener {
    public final FilterViewFast filter;
    public final PoiTagIndex tag;

    public GroupRecord(FilterViewFast filter, PoiTagIndex tag) {
        this.filter = filter;
        this.tag = tag;
    }

    @Override
    public void onClick(View v) {
        AppData.getInstance().getSelectedTags().remove(tag);
        AppData.getInstance().getSubTagIndexMap().remove(tag.getDictionaryNodeId());
        ILabelledImage image = filter.imagesById.get(tag.getDictionaryNodeId());
        if (image != null && !filter.filteredImages.contains(image)) {
            filter.filteredImages.add(image);
            Collections.sort(filter.filteredImages, filter.nameComparator);
        }
        filter.filterModel.notifyDataSetChanged();
        filter.renderSelectedTags();
        filter.updateLatchVisibility();
        filter.applyFilter();
    }
}
