/*
 * Maps zoom levels to OverzoomDescriptor instances. getOverzoomDescriptor creates and stores an
 * empty descriptor on first request, so after that call hasOverzoomDescriptor is true for that
 * zoom.
 */
package com.cyrotia.audioguide.vtm.mvt;

import java.util.HashMap;
import java.util.Map;

public class OverzoomDescriptors {
    private Map<Integer, OverzoomDescriptor> overzoomDescriptors;

    public OverzoomDescriptors() {
        this.overzoomDescriptors = new HashMap<>();
    }

    public OverzoomDescriptor getOverzoomDescriptor(final int zoom) {
        Integer i = Integer.valueOf(zoom);
        OverzoomDescriptor d = this.overzoomDescriptors.get(i);
        if (d==null) {
            d = new OverzoomDescriptor();
            this.overzoomDescriptors.put(i,d);
        }
        return d;
    }
    public boolean hasOverzoomDescriptor(final int zoom) {
        // The int is autoboxed to Integer, matching the keys that getOverzoomDescriptor stores.
        return this.overzoomDescriptors.containsKey(zoom);
    }
}
