/*
 * Answers tile queries from the tiles table of an MBTiles file, opened once in the constructor and
 * held until dispose. A query first tries the tile source's cache and decodes from it. On a miss
 * or failed decode it selects tile_data by zoom, column and row. It copies the blob into a cache
 * writer, decodes it, gunzipped if configured, and reports exactly one result to the sink. Static
 * maps shared by all instances count loads per tile key and record the ids of the threads that
 * asked for it.
 */
package com.cyrotia.audioguide.vtm.mvt;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyrotia.audioguide.AGApplication;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.oscim.layers.tile.MapTile;
import org.oscim.tiling.ITileCache;
import org.oscim.tiling.ITileDataSink;
import org.oscim.tiling.ITileDataSource;
import org.oscim.tiling.QueryResult;
import org.oscim.tiling.TileSource;
import org.oscim.tiling.source.ITileDecoder;
import org.oscim.utils.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MBTilesDataSource implements ITileDataSource {

    /**
     * Empty schema hooks at version 1 leave the existing MBTiles tables as they are, and
     * downgrades skip Android's default exception.
     */
    public class SQLiteMapHelper extends SQLiteOpenHelper {
        private static final int DATABASE_VERSION = 1;

        public SQLiteMapHelper(Context context, String fileName)
        {
            super(context, fileName, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            this.onUpgrade(db, oldVersion, newVersion);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

    }

    public static final Logger log = LoggerFactory.getLogger(MBTilesDataSource.class);

    public final TileSource mTileSource;
    private SQLiteOpenHelper dbHelper;
    private SQLiteDatabase mDatabase;

    public final ITileDecoder mTileDecoder;
    /**
     * mUseCache is fixed at construction from whether the tile source had a cache then.
     */
    public final boolean mUseCache, mInverted, mUseGZIP;

    /**
     * Shared across all instances and threads. They are changed only inside the synchronized
     * (tileLoads) block in query.
     */
    public static Map<String, Integer> tileLoads = new HashMap<>();
    public static Map<String, Set<String>> tileThreads = new HashMap<>();

    public MBTilesDataSource(TileSource tileSource, ITileDecoder tileDecoder, String fileName, boolean inverted, boolean gzip) {
        mTileDecoder = tileDecoder;
        mTileSource = tileSource;
        mUseCache = tileSource.tileCache != null;

        mInverted = inverted;
        mUseGZIP = gzip;

        this.dbHelper = new SQLiteMapHelper(AGApplication.context, fileName);

        // open the db
        mDatabase = this.dbHelper.getReadableDatabase();
    }

    @Override
    public void cancel() {
    }

    /**
     * The isOpen check keeps a repeated dispose from closing twice.
     */
    @Override
    public void dispose() {
        // close DB
        if (mDatabase.isOpen())
            mDatabase.close();
    }

    @Override
    public void query(MapTile tile, ITileDataSink mapDataSink) {
        byte[] blob = null;
        InputStream is = null;

        long start = System.currentTimeMillis();
        Objects.toString(tile);

        // get in-memory cache if defined
        ITileCache cacheDb = mTileSource.tileCache;
        // A successful cached decode completes with SUCCESS and returns before SQLite is touched.
        // A failed decode or IOException falls through to the database query.
        if (mUseCache) {
            // try to get the tile from cache, decode and return
            ITileCache.TileReader reader = cacheDb.getTile(tile);
            if (reader != null) {
                is = reader.getInputStream();
                try {
                    InputStream fis;
                    // The cache holds the raw database blob, so when blobs are gzipped the cached
                    // bytes are too and need the same gunzip.
                    if (mUseGZIP) {
                        fis = new GZIPInputStream(is);
                    } else {
                        fis = is;
                    }
                    if (mTileDecoder.decode(tile, mapDataSink, fis)) {
                        long end = System.currentTimeMillis();
                        Objects.toString(tile);
                        mapDataSink.completed(QueryResult.SUCCESS);
                        return;
                    }
                } catch (IOException ex) {
                    log.error("{} Cache read: {}", tile, ex);
                } finally {
                    IOUtils.closeQuietly(is);
                }
            }
        }

        QueryResult result = QueryResult.FAILED;

        Cursor cursor = null;
        // defaults to null if we don't write tile
        ITileCache.TileWriter cacheWriter = null;

        try {
            // flip the row number for inverted (TMS) tile schemes
            long y = tile.tileY;
            // TMS counts rows from the bottom, for example zoom 3 and tileY 2 give 8 - 1 - 2 = 5.
            if (mInverted) y = (int) Math.pow(2, tile.zoomLevel) - 1 - y;

            String tileKey = tile.toString();
            // The first query for a key stores count 1 and a new thread-id set. Later ones add one
            // and add the thread id, which the Set keeps only once per thread.
            synchronized (tileLoads) {
                if (!tileLoads.containsKey(tileKey)) {
                    tileLoads.put(tileKey, 1);
                    Set<String> threadIds = new HashSet<>();
                    threadIds.add(String.valueOf(Thread.currentThread().getId()));
                    tileThreads.put(tileKey, threadIds);
                } else {
                    tileLoads.put(tileKey, tileLoads.get(tileKey) + 1);
                    tileThreads.get(tileKey).add(String.valueOf(Thread.currentThread().getId()));

                    Integer loads = tileLoads.get(tileKey);
                    Objects.toString(loads);

                    int tSize = tileThreads.get(tileKey).size();
                }
            }

            // execute query in sqlite
            cursor = mDatabase.query(
                    "tiles",
                    new String[] {"tile_data"},
                    "zoom_level = ? AND tile_column = ? AND tile_row = ?",
                    new String[] { "" + tile.zoomLevel, "" + tile.tileX, "" + y },
                    null,
                    null,
                    null
            );
            // When no row matches, the method returns and the finally block reports FAILED to the
            // sink.
            if (!cursor.moveToFirst())
                return;
            // Only the first matching row is read.
            blob = cursor.getBlob(cursor.getColumnIndex("tile_data"));

            // The writer is opened before decoding. Whether the cache keeps the blob is decided in
            // finally from the decode result.
            if (mUseCache) {
                cacheWriter = cacheDb.writeTile(tile);

                if (mTileSource.tileCache != null)
                    cacheWriter.getOutputStream().write(blob);
            }

            // The decoder sees the blob directly or through gunzip, matching how the file stores
            // tiles.
            if (mTileDecoder.decode(tile, mapDataSink, mUseGZIP ? new GZIPInputStream(new ByteArrayInputStream(blob)) : new ByteArrayInputStream(blob)))
                result = QueryResult.SUCCESS;
            long end = System.currentTimeMillis();
            tile.toString();
            result.toString();
        } catch (IOException e) {
            log.error("{} IO Error: {}", e);
            result = QueryResult.FAILED;
        } finally {
            if (cursor != null) cursor.close();

            // Any result other than SUCCESS becomes FAILED. This block runs on the early no-row
            // return and on exceptions too, so the sink is always completed.
            boolean success = result == QueryResult.SUCCESS;
            if (!success)
                result = QueryResult.FAILED;

            if (mUseCache) {
                // cacheWriter is still null when no row matched or an IOException came before
                // writeTile.
                if (cacheWriter != null) {
                    cacheWriter.complete(success);
                }
            }

            mapDataSink.completed(result);

            long end = System.currentTimeMillis();
            Objects.toString(tile);
        }
    }
}
