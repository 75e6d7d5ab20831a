/*
 * Filename filter that accepts names ending in ".ghz" or "_13-gh". For example, "area_13-gh"
 * passes and "area.gh" does not. A null name is rejected.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import java.io.File;
import java.io.FilenameFilter;

public class GhzFileFilter implements FilenameFilter {

    public GhzFileFilter(HotelInfoGraphHopperActivity activity) {
        
    }

    @Override
    public boolean accept(File file, String name) {
        return null != name 
                && (name.endsWith(".ghz")
                 || name.endsWith("_13-gh"));
    }
    
}
