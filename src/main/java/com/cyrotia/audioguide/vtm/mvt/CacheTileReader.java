/*
 * Exposes a cached tile's byte array to VTM as a tile reader, returning the tile and a buffered
 * stream over the bytes. When the owning MemoryTileCache reports zip mode, the stream is gunzipped
 * as it is read.
 */
package com.cyrotia.audioguide.vtm.mvt;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.oscim.core.Tile;
import org.oscim.tiling.ITileCache;

public class CacheTileReader implements ITileCache.TileReader {
    public final byte[] bytes;
    public final MemoryTileCache cache;
    public final Tile tile;

    public CacheTileReader(MemoryTileCache memoryTileCache, Tile tile, byte[] bytes) {
        this.cache = memoryTileCache;
        this.tile = tile;
        this.bytes = bytes;
    }

    @Override // org.oscim.tiling.ITileCache.TileReader
    public InputStream getInputStream() {
        // No bytes gives a null stream. So does a bad gzip header, because the GZIPInputStream
        // constructor reads the header at once and the IOException is swallowed below.
        if (this.bytes == null) {
            return null;
        }
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(this.bytes);
        try {
            return new BufferedInputStream(this.cache.isZip() ? new GZIPInputStream(byteArrayInputStream) : byteArrayInputStream);
        } catch (IOException e) {
            return null;
        }
    }

    @Override // org.oscim.tiling.ITileCache.TileReader
    public Tile getTile() {
        return this.tile;
    }
}
