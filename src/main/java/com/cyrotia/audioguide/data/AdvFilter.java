/*
 * Picks advertisement campaign ids for a screen. apply stores the caller's map, then
 * getFilteredList builds a FilterParameters from its "filters" list and "params" map, runs every
 * banner from AdvertisementManager through filterAdv, and puts the ids that pass into params under
 * "advList". filterAdv needs both of its checks to pass. The activity to start comes from the
 * "activity" entry, or falls back to the hotel advertisements grid.
 */
package com.cyrotia.audioguide.data;

import com.cyrotia.mtg.model.hotel.FilterParameters;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ads.AdBanner;
import ads.AdvertisementManager;

/**
 * Used for filtration data
 */
public class AdvFilter extends BasicFilter {
    private static final String TAG = "AdvFilter";

    /**
     * The tag check is skipped when no tags are given. The type check has no such skip.
     */
    private boolean filterAdv(AdBanner ai, FilterParameters list) {
        boolean match = true;

        //filter part
        boolean filterTags = true;
        if (!list.getTags().isEmpty()) {
            filterTags = filterByTag(ai, list);
        }
        match &= filterTags;

        boolean filterType;
        // A banner passes this check only when the params hold a "type" key and the banner's type
        // is non-null.
        filterType = list.getParams().containsKey("type") && ai.type != null
                &&  list.getParams().get("type").contains(ai.type);

        match &= filterType;

        return match;
    }

    /**
     * Returns true as soon as any banner tag key starts with any filter tag, so the filter "food"
     * matches the key "food.cafe". A null tagKeys list is replaced on the banner itself with an
     * empty list, which then matches no tag.
     */
    private boolean filterByTag(AdBanner ai, FilterParameters list) {
        for (String tag : list.getTags()) {
            if (ai.tagKeys == null) ai.tagKeys = new ArrayList<>();
            for (String aiT : ai.tagKeys) {
                if (aiT.startsWith(tag))
                    return true;
            }
        }
        return false;
    }

    private ArrayList<String> getFilteredList() {
        ArrayList<String> advList = new ArrayList<>();

        List<AdBanner> listOfAdv = AdvertisementManager.getInstance().ads;
        FilterParameters list = new FilterParameters();
        if (inputParams.containsKey(FILTERS)) {
            List<String> tagList = (List<String>)inputParams.get(FILTERS);
            list.setTags(tagList);
        }
        if (inputParams.containsKey(PARAMS)) {
            Map<String, String> params = (Map<String, String>)inputParams.get(PARAMS);
            list.setParams(params);
        }
        for (AdBanner ai : listOfAdv) {
            if (filterAdv(ai, list)) {
                advList.add(ai.campaignId);
            }
        }
        return advList;
    }

    @Override
    public void apply(Map<String, Object> inputParams) {
        // getFilteredList reads this field, so it must be set before that call.
        this.inputParams = inputParams;
        params.put("advList", getFilteredList());
        activityToStart = inputParams.containsKey(ACTIVITY)
                ? getActivityByName((String) inputParams.get(ACTIVITY))
                : ".hotels.HotelInfoAdvertisementsGridActivity";
    }
}
