package mapwidgets;

import android.view.View;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.activities.hotels.ViewTextCallback;
import com.cyrotia.audioguide.ui.components.FilterViewFast;

/**
 * A tag tapped in the filter grid becomes selected: it leaves the grid, joins the selected
 * chips, and the POIs are filtered again.
 */
public class FilterImageListener implements ViewTextCallback {
    public final FilterViewFast filter;

    public FilterImageListener(FilterViewFast filter) {
        this.filter = filter;
    }

    @Override
    public void onValueChosen(View view, String tagId) {
        if (filter.tagsByNodeId.get(tagId) == null) {
            return;
        }
        AppData.getInstance().getSelectedTags().add(filter.tagsByNodeId.get(tagId));
        filter.filteredImages.remove(filter.imagesById.get(tagId));
        filter.filterModel.notifyDataSetChanged();
        filter.renderSelectedTags();
        filter.updateLatchVisibility();
        filter.applyFilter();
    }
}
