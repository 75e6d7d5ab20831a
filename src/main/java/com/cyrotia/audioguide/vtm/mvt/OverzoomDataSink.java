package com.cyrotia.audioguide.vtm.mvt;

import org.oscim.backend.CanvasAdapter;
import org.oscim.backend.canvas.Bitmap;
import org.oscim.core.MapElement;
import org.oscim.core.Tile;
import org.oscim.tiling.ITileDataSink;
import org.oscim.tiling.QueryResult;
import org.oscim.utils.geom.TileClipper;
import org.oscim.utils.geom.TileSeparator;

/**
 * Overzoom utility to adapt MapElement from parent to child Tile.
 */

public class OverzoomDataSink implements ITileDataSink {

    private final ITileDataSink sink;
    private final float dx, dy, scale;
    private final TileClipper clipper;
    private final TileSeparator separator;

    /**
     * Create an overzoom sink to adapt content from parent
     * tile to requested child tile.
     *
     * @param sink real sink for result data
     * @param parent used to fetch input MapElements
     * @param child requested child tile
     */
    public OverzoomDataSink(ITileDataSink sink, Tile parent, Tile child) {
        this.sink = sink;
        int dz = child.zoomLevel - parent.zoomLevel;
        // Offset of the child inside its parent, in child pixels: parent x=1 and child x=5 two
        // levels deeper give dz=2 and dx=(5-4)*Tile.SIZE.
        this.dx = (child.tileX - (parent.tileX << dz)) * Tile.SIZE;
        this.dy = (child.tileY - (parent.tileY << dz)) * Tile.SIZE;
        this.scale = 1 << dz;

        // Clipping happens in parent coordinates, so the child bounds, padded by 32 scaled pixels,
        // are divided by scale.
        float pad = CanvasAdapter.getScale() * 32;
        float minX = (dx - pad) / scale;
        float minY = (dy - pad) / scale;
        float maxX = (dx + Tile.SIZE + pad) / scale;
        float maxY = (dy + Tile.SIZE + pad) / scale;
        clipper = new TileClipper(minX, minY, maxX, maxY);
        // Buildings use the exact, unpadded child bounds.
        minX = dx / scale;
        minY = dy / scale;
        maxX = (dx + Tile.SIZE) / scale;
        maxY = (dy + Tile.SIZE) / scale;
        separator = new TileSeparator(minX, minY, maxX, maxY);
    }

    @Override
    public void completed(QueryResult result) {
        sink.completed(result);
    }

    @Override
    public void process(MapElement element) {

        if (element.isBuilding() || element.isBuildingPart()) {
            // A false result means the element lies outside the child and is dropped.
            if (!separator.separate(element))
                return;
        } else if (!clipper.clip(element))
            return;

        // Scaling must come before translation because dx and dy are in child pixels.
        element.scale(scale, scale);
        element.translate(-dx, -dy);

        sink.process(element);

    }

    @Override
    public void setTileImage(Bitmap bitmap) {
        sink.setTileImage(bitmap);
    }

}
