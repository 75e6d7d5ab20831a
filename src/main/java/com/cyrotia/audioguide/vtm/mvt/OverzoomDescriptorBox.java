/*
 * An axis-aligned box of tile x and y whose hasCoord test includes the edges, so corner tiles
 * count as inside.
 */
package com.cyrotia.audioguide.vtm.mvt;

class OverzoomDescriptorBox {
    private int minX;
    private int minY;
    private int maxX;
    private int maxY;

    public OverzoomDescriptorBox() {

    }

    public boolean hasCoord(final int x, final int y) {
        return x>=this.minX && x<=this.maxX && y>=this.minY && y<=this.maxY;
    }

}
