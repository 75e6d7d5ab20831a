/*
 * Filter contract: apply takes a map keyed by the constants below, then getParams and
 * getActivityToStart return its results.
 */
package com.cyrotia.audioguide.data;

import java.util.Map;

public interface IFilter {
    String ACTIVITY = "activity";
    String PARAMS = "params";
    String FILTERS = "filters";

    void apply(Map<String, Object> params);
    Map<String, Object> getParams();
    String getActivityToStart();
}
