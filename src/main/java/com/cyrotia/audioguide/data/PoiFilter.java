/*
 * Selects POI ids for a grid or map screen. apply stores the input map, and getFilteredList keeps
 * each POI from AppData whose tag keys match the "filters" tags by prefix; the ids go into params
 * under "poiList". The activity comes from the "activity" entry or defaults to the POI grid. A
 * "poiGridDisplay" value in "params" is copied into params, and for MAP or MAPONLY it switches the
 * activity to the fast map, overriding any explicit one.
 */
package com.cyrotia.audioguide.data;

import com.google.gson.internal.LinkedTreeMap;
import com.cyrotia.model.StructureNode;
import com.cyrotia.mtg.model.hotel.FilterParameters;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Used for filtration data
 */
public class PoiFilter extends BasicFilter {
    private static final String TAG = "PoiFilter";

    /**
     * Any POI tag key starting with any filter tag is a match, and an empty tag list matches
     * nothing.
     */
    private boolean filterPoi(PoiTagKeys poi, FilterParameters list) {
        for (String tag : list.getTags()) {
            for (String poiTag : poi.getTagKeys()) {
                if (poiTag.startsWith(tag)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void apply(Map<String, Object> inputParams) {
        this.inputParams = inputParams;
        params.put("poiList", getFilteredList());
        activityToStart = inputParams.containsKey(ACTIVITY)
                ? getActivityByName((String) inputParams.get(ACTIVITY))
                : ".hotels.HotelInfoPOIStaticGridActivity";
        // Runs after the activity is chosen, so the display mode can replace it.
        if (inputParams.containsKey(PARAMS)) {
            // The entry must be a LinkedTreeMap, as Gson produces, or the cast throws. A null
            // entry ends apply here, after poiList and the activity are already set.
            Map<String, String> paramsMap = (LinkedTreeMap<String, String>)inputParams.get(PARAMS);
            if (paramsMap == null)  return;
            params.put("poiGridDisplay", paramsMap.get("poiGridDisplay"));
            // remap activity for POIGRID_DISPLAY.MAP and MAPONLY to FastMapActivity
            if (StructureNode.POIGRID_DISPLAY.MAPONLY.name().equals(paramsMap.get("poiGridDisplay")) ||
                    StructureNode.POIGRID_DISPLAY.MAP.name().equals(paramsMap.get("poiGridDisplay"))) {
                activityToStart = ".FastMapActivity";
            }
        }
    }

    public ArrayList<String> getFilteredList() {
        ArrayList<String> poiList = new ArrayList<>();

        List<PoiTagKeys> poiTags = AppData.getInstance().getPOITagKeys();
        // Stays null when there is no "filters" key, and then every POI is listed.
        FilterParameters list = null;
        if (inputParams.containsKey(FILTERS)) {
            list = new FilterParameters();
            List<String> tagList = (List<String>)inputParams.get(FILTERS);
            list.setTags(tagList);
        }

        for (PoiTagKeys poi : poiTags) {
            if (list == null || filterPoi(poi, list)) {
                poiList.add(poi.getId());
            }
        }
        return poiList;
    }
}
