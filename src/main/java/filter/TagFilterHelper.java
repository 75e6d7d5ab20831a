package filter;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.mtg.model.misc.PoiTagIndex;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The map's tag filter over the loaded city's POI tag index.
 */
public class TagFilterHelper {

    /**
     * A copy of the city's tag index, so callers may narrow it; empty when none is loaded.
     */
    public static PoiTagIndex getCurrentTagIndex() {
        PoiTagIndex index = AppData.getInstance().getFilterPoiCache();
        try {
            return index != null ? (PoiTagIndex) index.clone() : new PoiTagIndex();
        } catch (CloneNotSupportedException e) {
            return index;
        }
    }

    /**
     * Ids of the POIs under any selected tag; with no tag selected, all tagged POIs.
     */
    public static List<String> getFilteredPoiIds() {
        Set<String> ids = new LinkedHashSet<>();
        Set<PoiTagIndex> selected = AppData.getInstance().getSelectedTags();
        if (selected.isEmpty()) {
            ids.addAll(getCurrentTagIndex().getAllPoiIds());
        }
        for (PoiTagIndex tag : selected) {
            ids.addAll(tag.getAllPoiIds());
        }
        return new ArrayList<>(ids);
    }
}
