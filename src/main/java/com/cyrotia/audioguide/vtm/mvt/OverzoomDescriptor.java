/*
 * Holds the tile-coordinate boxes for one zoom level; hasCoord is true when any box contains the
 * point, and false when there are none.
 */
package com.cyrotia.audioguide.vtm.mvt;

import java.util.ArrayList;
import java.util.List;

class OverzoomDescriptor {
    private List<OverzoomDescriptorBox> boxes;

    public OverzoomDescriptor() {
        this.boxes = new ArrayList<>();
    }

    public boolean hasCoord(final int x, final int y) {
        for (final OverzoomDescriptorBox box : this.boxes) {
            if (box.hasCoord(x, y)) {
                return true;
            }
        }
        return false;
    }

}
