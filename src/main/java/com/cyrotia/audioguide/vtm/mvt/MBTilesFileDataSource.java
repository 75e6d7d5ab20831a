/*
 * Answers tile queries from individual tile files under the app's storage directory instead of
 * from SQLite rows. Each query builds the path map/zoom/x/y.pbf.pict, with the row flipped for TMS
 * when configured, and streams the file, gunzipped if configured, into the tile decoder. The tile
 * cache is neither read nor written here. Every query ends with one completed call on the sink,
 * and the opened streams are then closed.
 */
package com.cyrotia.audioguide.vtm.mvt;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyrotia.audioguide.AGApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;
import java.util.zip.GZIPInputStream;

import org.oscim.layers.tile.MapTile;
import org.oscim.tiling.ITileCache;
import org.oscim.tiling.ITileDataSink;
import org.oscim.tiling.ITileDataSource;
import org.oscim.tiling.QueryResult;
import org.oscim.tiling.TileSource;
import org.oscim.tiling.source.ITileDecoder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.settings.AppState;

public class MBTilesFileDataSource implements ITileDataSource {

    /**
     * Empty hooks at version 1 leave the opened file's schema untouched and avoid Android's
     * default downgrade exception.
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

    public static final Logger log = LoggerFactory.getLogger(MBTilesFileDataSource.class);

    public final TileSource mTileSource;
    private SQLiteOpenHelper dbHelper;
    private SQLiteDatabase mDatabase;

    public final ITileDecoder mTileDecoder;
    public final boolean mUseCache, mInverted, mUseGZIP;

    /**
     * Opens the named SQLite database once and keeps it until dispose.
     */
    public MBTilesFileDataSource(TileSource tileSource, ITileDecoder tileDecoder, String fileName, boolean inverted, boolean gzip) {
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

    @Override
    public void dispose() {
        // close DB
        if (mDatabase.isOpen())
            mDatabase.close();
    }

    @Override
    public void query(MapTile tile, ITileDataSink mapDataSink) {

        long start = System.currentTimeMillis();
        Objects.toString(tile);

        ITileCache cacheDb = mTileSource.tileCache;
        QueryResult result = QueryResult.FAILED;
        boolean success = false;
        FileInputStream raw = null;
        InputStream fis = null;
        try {
            // flip the row number for inverted (TMS) tile schemes
            int y = tile.tileY;

            // With inversion, zoom 3 and tileY 2 give row 8 - 1 - 2 = 5.
            if (mInverted) y = (int) Math.pow(2, tile.zoomLevel)-1-y;

            // For example zoom 14, x 8800 and row 5370 give storage/map/14/8800/5370.pbf.pict.
            String path = AppState.getStoragePath()+ File.separator +"map" +File.separator +tile.zoomLevel +File.separator +tile.tileX +File.separator +y +".pbf.pict";
            File in = new File(path);

            // A missing file throws FileNotFoundException, an IOException caught below, so it
            // yields FAILED. raw is assigned first so finally can still close it if the gzip
            // header read fails.
            if (mUseGZIP) {
                fis = new GZIPInputStream(raw = new FileInputStream(in));
            } else {
                fis = raw = new FileInputStream(in);
            }

            // SUCCESS is reported only when decode returns true without throwing.
            if (mTileDecoder.decode(tile, mapDataSink, fis))
                result = QueryResult.SUCCESS;
        } catch (IOException ex) {
            log.error("{} IO Error: {}", ex);
        } finally {
            // Anything but SUCCESS, including an exception, is reported as FAILED exactly once.
            success = result == QueryResult.SUCCESS;
            if (!success)
                result = QueryResult.FAILED;

            mapDataSink.completed(result);

            // Closing fis also closes the wrapped raw stream. raw is closed directly only when the
            // gzip wrapper was never built.
            try {
                if (fis != null)
                    fis.close();
                else if (raw != null)
                    raw.close();
            } catch (IOException ex) {
                log.error("close failed", ex);
            }

            long end = System.currentTimeMillis();
            Objects.toString(tile);
        }
	}

}
