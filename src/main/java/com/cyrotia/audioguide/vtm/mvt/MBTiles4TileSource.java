/*
 * Supplies vector map tiles from an MBTiles SQLite file. open and close do nothing, so all work
 * happens in getDataSource. That method reads an "overzoomDescriptors" JSON entry from the file's
 * metadata table with Gson. It then wraps an MBTilesDataSource, which decodes tiles with
 * MvtTileDecoder, in an MBTilesOverzoomTileDataSource that uses those descriptors and the default
 * overzoom. The generic Builder collects locale, file name, row inversion, gzip and default
 * overzoom before construction.
 */
package com.cyrotia.audioguide.vtm.mvt;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.cyrotia.audioguide.AGApplication;

import org.oscim.tiling.ITileDataSource;
import org.oscim.tiling.TileSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MBTiles4TileSource extends TileSource {
    public static final Logger log = LoggerFactory.getLogger(MBTiles4TileSource.class);

    /**
     * Opens the named file at schema version 1, with empty create and upgrade hooks, so an
     * existing file's tables are left untouched. Downgrades route to the same empty upgrade
     * instead of Android's default, which throws.
     */
    public class SQLiteMetadataHelper extends SQLiteOpenHelper {
        private static final int DATABASE_VERSION = 1;

        public SQLiteMetadataHelper(Context context, String fileName)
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

    private final String locale;
    private final boolean inverted;
    private final boolean useGZIP;
    private final int defaultOverzoom;
    private final String fileName;


    /**
     * Uses builder defaults: empty file name and locale, no row inversion, no gzip and overzoom 0.
     */
    public MBTiles4TileSource() {
        this(builder());
    }

    public MBTiles4TileSource(MBTiles4TileSource.Builder<?> builder) {
        super(builder);
        this.locale = builder.locale;
        this.fileName = builder.fileName;
        this.inverted = builder.inverted;
        this.useGZIP = builder.useGZIP;
        this.defaultOverzoom = builder.defaultOverzoom;
    }

    public MBTiles4TileSource(String fileName) {
        this(builder().fileName(fileName));
    }

    public static MBTiles4TileSource.Builder<?> builder() {
        return new MBTiles4TileSource.Builder<>();
    }

    @Override
    public void close() {
    }

    @Override
    public OpenResult open() {
        return OpenResult.SUCCESS;
    }

    /**
     * Each call opens the file to read the metadata and closes it again, then builds a new
     * MBTilesDataSource that opens its own connection.
     */
    @Override
    public ITileDataSource getDataSource() {
        SQLiteOpenHelper dbHelper = new SQLiteMetadataHelper(AGApplication.context, fileName);
        SQLiteDatabase fileDB = dbHelper.getReadableDatabase();

        OverzoomDescriptors metadata;
        long start = System.currentTimeMillis();
        Cursor cursor = null;
        try {
            // SQLiteOpenHelper hands back the database it already opened, so closing fileDB in the
            // finally block also closes this one.
            SQLiteDatabase metadataDB = dbHelper.getReadableDatabase();
            cursor = metadataDB.rawQuery("select value from metadata where name  =  ?", new String[]{"overzoomDescriptors"} );
            // When no row has that name, moveToFirst fails and getString throws. The catch turns
            // that, a missing table or bad JSON into null metadata.
            cursor.moveToFirst();
            String metadataString = cursor.getString(cursor.getColumnIndex("value"));

            Gson gson = new Gson();
            metadata = gson.fromJson(metadataString, OverzoomDescriptors.class);
        } catch(Exception ex) {
            log.error("{} DB Error: {}", ex);
            metadata = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            fileDB.close();
        }

        // The fallback keeps the descriptors object non-null for the overzoom wrapper.
        if (metadata == null) {
            metadata = new OverzoomDescriptors();
        }

        long end = System.currentTimeMillis();
        metadata.toString();

        return new MBTilesOverzoomTileDataSource(
                new MBTilesDataSource(this, new MvtTileDecoder(locale), fileName, inverted, useGZIP),
                defaultOverzoom, metadata);
    }

    /**
     * Self-typed generic, so a subclass builder's setters return the subclass type and calls chain
     * without casts.
     */
    public static class Builder<T extends MBTiles4TileSource.Builder<T>> extends TileSource.Builder<T> {
        private String locale = "";
        private String fileName = "";
        private boolean inverted;
        private boolean useGZIP;
        private int defaultOverzoom;


        public Builder()
        {
            // This runs while defaultOverzoom still holds its initial 0, so calling
            // defaultOverzoom later doesn't change the TileSource overZoom set here.
            this.overZoom(defaultOverzoom);
        }

        @Override
        public MBTiles4TileSource build() {
            return new MBTiles4TileSource(this);
        }

        /**
         * Sets the zoom floor below which MBTilesOverzoomTileDataSource never looks for a parent
         * tile.
         */
        public T defaultOverzoom(int defaultOverzoom)
        {
            this.defaultOverzoom = defaultOverzoom;
            return this.self();
        }

        public T fileName(String fileName) {
            this.fileName = fileName;
            return this.self();
        }

        public T inverted(boolean inverted) {
            this.inverted = inverted;
            return this.self();
        }

        public T locale(String locale) {
            this.locale = locale;
            return this.self();
        }

        public T useGZIP(boolean useGZIP) {
            this.useGZIP = useGZIP;
            return this.self();
        }
    }

}
