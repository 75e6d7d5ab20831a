/*
 * Wraps another tile data source so that tiles zoomed deeper than the stored data are served from
 * a stored ancestor tile. A query searches from the tile's own zoom down to just above
 * defaultOverZoom for a zoom whose descriptor lists the ancestor tile. It queries that ancestor
 * from the inner source and wraps the sink in an OverzoomDataSink for the requested tile. cancel
 * and dispose only delegate.
 */
package com.cyrotia.audioguide.vtm.mvt;

import org.oscim.layers.tile.MapTile;
import org.oscim.tiling.ITileDataSink;
import org.oscim.tiling.ITileDataSource;

public class MBTilesOverzoomTileDataSource implements ITileDataSource {
    private final ITileDataSource tileDataSource;
    private final int defaultOverZoom;
    private final OverzoomDescriptors overzoomDescriptors;

    public MBTilesOverzoomTileDataSource(ITileDataSource tileDataSource, int defaultOverZoom, OverzoomDescriptors overzoomDescriptors) {
        this.tileDataSource = tileDataSource;
        this.defaultOverZoom = defaultOverZoom;
        this.overzoomDescriptors = overzoomDescriptors;
    }

    @Override
    public void cancel() {
        tileDataSource.cancel();
    }

    @Override
    public void dispose() {
        tileDataSource.dispose();
    }

    @Override
    public void query(MapTile tile, ITileDataSink sink) {
        int flooredOverZoom = defaultOverZoom;
        if (tile.zoomLevel > flooredOverZoom) {
            // The first, deepest match wins. With no match the floor stays at defaultOverZoom.
            for(int zoomLevel = tile.zoomLevel; zoomLevel > flooredOverZoom; --zoomLevel) {
                if (overzoomDescriptors.hasOverzoomDescriptor(zoomLevel)) {
                    OverzoomDescriptor overzoomDescriptor = overzoomDescriptors.getOverzoomDescriptor(zoomLevel);
                    // The ancestor is found by shifting by the zoom difference, for example zoom
                    // 16 x 35210 at zoom 14 gives 35210 >> 2 = 8802.
                    int containingTileX = tile.tileX >> tile.zoomLevel - zoomLevel;
                    int containingTileY = tile.tileY >> tile.zoomLevel - zoomLevel;
                    if (overzoomDescriptor.hasCoord(containingTileX, containingTileY)) {
                        flooredOverZoom = zoomLevel;
                        break;
                    }
                }
            }
        }

        // A delta of 0 or less means the tile is at or below the floor and is queried unchanged
        // with the original sink.
        int overZoomDelta = tile.zoomLevel - flooredOverZoom;
        MapTile queryTile;
        if (overZoomDelta > 0) {
            queryTile = new MapTile(tile.node, tile.tileX >> overZoomDelta, tile.tileY >> overZoomDelta, flooredOverZoom);
            sink = new OverzoomDataSink(sink, queryTile, tile);
        } else {
            queryTile = tile;
        }

        tileDataSource.query(queryTile, sink);
    }
}
