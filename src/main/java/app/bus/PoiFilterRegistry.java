/*
 * Keeps a POI list with id sets for excluded and blocked POIs and hands out FilterSession objects
 * that filter a list against those sets. A session reads the registry's sets at filter time, so
 * ids added after the session was created still apply, and each filter stays off until its flag is
 * set.
 */
package app.bus;

import app.guide.PoiItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PoiFilterRegistry {

    public final HashMap<String, PoiItem> poisById = new HashMap<>();
    public final List<PoiItem> pois = new ArrayList<>();
    public final Set<String> excludedIds = new HashSet<>();
    public final Set<String> blockedIds = new HashSet<>();

    public class FilterSession {

        public final PoiFilterRegistry registry = PoiFilterRegistry.this;
        public List<PoiItem> source;
        public boolean useExcludedFilter = false;
        public boolean useBlockedFilter = false;

        /**
         * A null source becomes an empty list, so filter returns an empty result instead of
         * throwing.
         */
        public FilterSession(List<PoiItem> source) {
            this.source = source == null ? new ArrayList<>() : source;
        }

        /**
         * Returns a new list in source order; with both flags off every POI passes, otherwise a
         * POI is dropped when any enabled check rejects its id.
         */
        public List<PoiItem> filter() {
            ArrayList<PoiItem> result = new ArrayList<>();
            for (PoiItem poi : source) {
                if (useExcludedFilter && !passesExcludedFilter(poi)) {
                    continue;
                }
                if (useBlockedFilter && !passesBlockedFilter(poi)) {
                    continue;
                }
                result.add(poi);
            }
            return result;
        }

        public boolean passesExcludedFilter(PoiItem poi) {
            return !excludedIds.contains(poi.getId());
        }

        public boolean passesBlockedFilter(PoiItem poi) {
            return !blockedIds.contains(poi.getId());
        }
    }

    /**
     * The session keeps the registry's own pois list, so later changes to pois show up in its
     * results.
     */
    public FilterSession createSession() {
        return new FilterSession(pois);
    }
}
