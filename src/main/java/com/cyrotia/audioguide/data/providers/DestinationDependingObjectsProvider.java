/*
 * Maps fixed string keys to string resources for the "any" destination and resolves them through
 * the application context. Only the two splash-name keys are registered, and getStringByName
 * always looks in that single map.
 */
package com.cyrotia.audioguide.data.providers;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.nuremberg.R;

import java.util.HashMap;

import logging.Logger2;

public class DestinationDependingObjectsProvider {

    public final static String DESTINATION_ANY = "any";

    public final static String DESTLOC_STRING_APP_NAME_SPLASH_FIRST = "app_name_splash_first";
    public final static String DESTLOC_STRING_APP_NAME_SPLASH_SECOND = "app_name_splash_second";

    private static final String TAG = "DestinationDependingObjectsProvider";

    /**
     * Filled once in the static block; its keys are the DESTLOC constants and its values are
     * resource ids.
     */
    private static HashMap<String, Integer> any_hm = new HashMap<>();
    static {
        any_hm.put(DESTLOC_STRING_APP_NAME_SPLASH_FIRST, R.string.app_name_splash_first_any);
        any_hm.put(DESTLOC_STRING_APP_NAME_SPLASH_SECOND, R.string.app_name_splash_second_any);
    }


    private static String getAnyStringsByName(String tag) {
        HashMap<String, Integer> hm = any_hm;
        Integer id = hm.get(tag);
        // An unknown tag is logged under TAG together with the requested name.
        if (id == null){
            Logger2.error(TAG, "Requested resource not found for destination any: "+tag);
        }
        return AGApplication.appContext.getString(id);
    }

    public static String getStringByName(String name) {
        return getAnyStringsByName(name);
    }
}
