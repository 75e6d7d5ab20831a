/*
 * Collects the bytes written for one tile in memory and hands them to
 * MemoryTileCache.saveTileBytes when completed successfully. In zip mode it gzips on write, which
 * matches the gunzip in CacheTileReader.
 */
package com.cyrotia.audioguide.vtm.mvt;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

import org.oscim.core.Tile;
import org.oscim.tiling.ITileCache;

public class MemoryCacheTileWriter implements ITileCache.TileWriter {
    public final ByteArrayOutputStream baos;
    public final MemoryTileCache cache;
    public final Tile tile;

    public MemoryCacheTileWriter(MemoryTileCache memoryTileCache, Tile tile) {
        this.cache = memoryTileCache;
        this.tile = tile;
        this.baos = new ByteArrayOutputStream();
    }

    @Override // org.oscim.tiling.ITileCache.TileWriter
    public void complete(boolean success) {
        // On failure the buffered bytes are dropped and the cache is left unchanged.
        if (success) {
            this.cache.saveTileBytes(this.tile, this.baos.toByteArray());
        }
    }

    @Override // org.oscim.tiling.ITileCache.TileWriter
    public OutputStream getOutputStream() {
        try {
            // Each call wraps the same buffer anew. Bytes reach baos only as the buffered and, in
            // zip mode, gzip wrapper is flushed or closed before complete copies it.
            return new BufferedOutputStream(this.cache.isZip() ? new GZIPOutputStream(this.baos) : this.baos);
        } catch (IOException e) {
            return null;
        }
    }

    @Override // org.oscim.tiling.ITileCache.TileWriter
    public Tile getTile() {
        return this.tile;
    }
}
