/*
 * Shared base for the filters. Subclasses store their input map, add results to params and set
 * activityToStart, and the IFilter getters return these. getActivityByName turns a name into a
 * class-name string by reading, through reflection, the public static field of that name on
 * ActivityClassName.
 */
package com.cyrotia.audioguide.data;

import com.cyrotia.mtg.model.hotel.ActivityClassName;

import java.util.HashMap;
import java.util.Map;

import logging.Logger2;

/**
 * Used for filtration data
 */
public abstract class BasicFilter implements IFilter {
    private static final String TAG = "BasicFilter";
    public Map<String, Object> inputParams;
    /**
     * Created once per instance and never cleared here, so keys put by an earlier apply remain
     * next to new ones.
     */
    public Map<String, Object> params = new HashMap<>();
    public String activityToStart;

    /**
     * Returns an empty string when the field cannot be found or read. The exception is logged, not
     * rethrown.
     */
    public String getActivityByName(String param) {
        String result = "";
        try {
            result = (String) ActivityClassName.class.getField(param).get(null);
        }
        catch (IllegalAccessException e) {
            Logger2.logException(TAG, "getActivityByName("+param+"): " + "IllegalAccessException catched", e);
        }
        catch (IllegalArgumentException e) {
            Logger2.logException(TAG, "getActivityByName("+param+"): " + "IllegalArgumentException catched", e);
        }
        catch (NoSuchFieldException e) {
            Logger2.logException(TAG, "getActivityByName("+param+"): " + "NoSuchFieldException catched", e);
        }
        return result;
    }

    @Override
    public String getActivityToStart() {
        return activityToStart;
    }

    @Override
    public Map<String, Object> getParams() {
        return params;
    }
}
