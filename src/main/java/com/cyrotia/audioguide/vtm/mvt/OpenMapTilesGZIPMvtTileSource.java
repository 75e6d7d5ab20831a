/*
 * Describes a URL-based vector tile source whose data source is a chain. UrlTileGZIPDataSource
 * fetches bytes and decodes them with an MvtTileDecoder for the configured locale.
 * MBTilesOverzoomTileDataSource wraps it with the overzoom level and descriptors. Settings come
 * from the self-typed Builder, whose locale, gzip flag and descriptors the constructor copies.
 */
package com.cyrotia.audioguide.vtm.mvt;

import org.oscim.tiling.ITileDataSource;
import org.oscim.tiling.source.UrlTileSource;

public class OpenMapTilesGZIPMvtTileSource extends UrlTileSource {

    private final static String DEFAULT_URL = "https://free.tilehosting.com/data/v3";
    private final static String DEFAULT_PATH = "/{Z}/{X}/{Y}.pbf.pict";
    private final String locale;
    private boolean gZip;

    private OverzoomDescriptors overzoomDescriptors;

    public OpenMapTilesGZIPMvtTileSource() {
        // The default builder gives the default URL and path template, overzoom 13, empty
        // descriptors, gzip off and an empty locale.
        this(builder());
    }

    public OpenMapTilesGZIPMvtTileSource(Builder<?> builder) {
        super(builder);
        this.locale = builder.locale;
        this.gZip = builder.gZip;
        this.overzoomDescriptors = builder.overzoomDescriptors;
    }

    public OpenMapTilesGZIPMvtTileSource(String url) {
        this(builder().url(url));
    }

    public static Builder<?> builder() {
        return new Builder<>();
    }

    @Override
    public ITileDataSource getDataSource() {
        // Each call builds a fresh decoder, so data sources never share its reused element.
        return new MBTilesOverzoomTileDataSource(new UrlTileGZIPDataSource(this,
                new MvtTileDecoder(locale), getHttpEngine(), gZip), mOverZoom, overzoomDescriptors);
    }

    /**
     * The self type T lets subclass builders keep chaining with their own type.
     */
    public static class Builder<T extends Builder<T>> extends UrlTileSource.Builder<T> {

        private String locale = "";
        private boolean gZip = false;
        private OverzoomDescriptors overzoomDescriptors;

        public Builder() {
            super(DEFAULT_URL, DEFAULT_PATH);
            overzoomDescriptors = new OverzoomDescriptors();
            // This level reaches the wrapping data source through mOverZoom in getDataSource.
            overZoom(13);
        }

        @Override
        public OpenMapTilesGZIPMvtTileSource build() {
            return new OpenMapTilesGZIPMvtTileSource(this);
        }

        public T locale(final String locale) {
            this.locale = locale;
            return self();
        }

        public T overzoomDescriptors(OverzoomDescriptors overzoomDescriptors) {
            this.overzoomDescriptors = overzoomDescriptors;
            return self();
        }

        public T useGzip(boolean value) {
            gZip = value;
            return self();
        }

    }


}
