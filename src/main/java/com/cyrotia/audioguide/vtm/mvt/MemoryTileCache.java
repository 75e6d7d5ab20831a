/*
 * Keeps tile bytes in memory, keyed by tile x, y and zoom, up to a byte budget, and evicts the
 * least recently read or written tiles first. getTile serves hits as readers bound to this cache.
 * writeTile hands out a writer bound to this cache and tile. saveTileBytes stores bytes and trims
 * the cache.
 */
package com.cyrotia.audioguide.vtm.mvt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.oscim.core.Tile;
import org.oscim.tiling.ITileCache;

public class MemoryTileCache implements ITileCache {

    /**
     * Byte budget, 5,000,000 by default, compared against the summed array lengths rather than the
     * number of entries.
     */
    private long size = 5 * 1000 * 1000;
    /**
     * Sum of the lengths of every array in tiles, kept in step by saveTileBytes.
     */
    private long currentSize = 0;
    /**
     * Insertion order doubles as recency order, so the first key is the least recently used.
     */
    private final Map<String, byte[]> tiles = new LinkedHashMap<>();
    /**
     * Only stored and reported through isZip; nothing in this class compresses data.
     */
    private final boolean zip;

    public MemoryTileCache() {
        zip = false;
    }

    public MemoryTileCache(long cacheSize, boolean zip) {
        this.size = cacheSize;
        this.zip = zip;
    }
    public MemoryTileCache(boolean zip) {
        this.zip = zip;
    }

    @Override
    public synchronized TileReader getTile(Tile tile) {
        // The key joins x, y and zoom in that order, e.g. "3-5-4".
        String key = tile.tileX + "-" + tile.tileY + "-" + tile.zoomLevel;
        if (tiles.containsKey(key)) {
            byte[] data = tiles.get(key);
            // Removing and re-putting moves the entry to the end, which shields a recent hit from
            // eviction.
            tiles.remove(key);
            tiles.put(key, data);
            return new CacheTileReader(this, tile, data);
        }
        return null;
    }

    public boolean isZip() {
        return zip;
    }

    public synchronized void saveTileBytes(Tile tile, byte[] data) {
        String key = tile.tileX + "-" + tile.tileY + "-" + tile.zoomLevel;
        // Removing first lets a replacement give back its old length and moves the key to the end.
        byte[] old = tiles.remove(key);
        if (old != null) {
            currentSize = currentSize - old.length;
        }
        // Example: with a budget of 5,000,000, a current size of 4,900,000 and a new tile of
        // 200,000, the oldest entries drop until the current size is at most 4,800,000.
        if ((currentSize + data.length) > size) {
            // evict oldest entries until the new tile fits
            List<String> keys = new ArrayList<>(tiles.keySet());
            // If the tile alone exceeds the budget, the loop empties the map and the tile is still
            // stored.
            while (!keys.isEmpty()) {
                String k = keys.get(0);
                byte[] d = tiles.get(k);
                tiles.remove(k);
                keys.remove(0);
                currentSize = currentSize - d.length;
                if ((currentSize + data.length) <= size) {
                    break;
                }
            }
        }
        currentSize = currentSize + data.length;
        tiles.put(key, data);
    }

    @Override
    public void setCacheSize(long cacheSize) {
        // Nothing is evicted here, so a smaller limit takes effect on the next save.
        size = cacheSize;
    }

    @Override
    public TileWriter writeTile(Tile tile) {
        return new MemoryCacheTileWriter(this, tile);
    }
}
