/*
 * Builds a vtm URL tile data source whose HTTP engine, when gZip is true, is wrapped so that every
 * tile response is gunzipped before the decoder reads it; otherwise the given engine is used as it
 * is.
 */
package com.cyrotia.audioguide.vtm.mvt;

import org.oscim.core.Tile;
import org.oscim.tiling.source.HttpEngine;
import org.oscim.tiling.source.ITileDecoder;
import org.oscim.tiling.source.UrlTileDataSource;
import org.oscim.tiling.source.UrlTileSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

/**
 * URL tile source whose tiles come gzipped when gZip is set.
 */
public class UrlTileGZIPDataSource extends UrlTileDataSource {

    public UrlTileGZIPDataSource(UrlTileSource tileSource, ITileDecoder tileDecoder, HttpEngine conn, boolean gZip) {
        super(tileSource, tileDecoder, gZip ? new GZIPEngine(conn) : conn);
    }

    static class GZIPEngine implements HttpEngine {
        final HttpEngine conn;

        GZIPEngine(HttpEngine conn) {
            this.conn = conn;
        }

        @Override
        public InputStream read() throws IOException {
            // GZIPInputStream reads the gzip header when it is built, so a response that is not
            // gzipped fails here with an IOException.
            return new GZIPInputStream(conn.read());
        }

        @Override
        public void sendRequest(Tile tile) throws IOException {
            // All calls but read pass straight to the wrapped engine.
            conn.sendRequest(tile);
        }

        @Override
        public void close() {
            conn.close();
        }

        @Override
        public void setCache(OutputStream os) {
            conn.setCache(os);
        }

        @Override
        public boolean requestCompleted(boolean success) {
            return conn.requestCompleted(success);
        }
    }
}
