/*
 * Decodes a Mapbox Vector Tile stream into JTS geometries with MvtReader, then turns each feature
 * into map data for the sink. decode sets the sink and coordinate scale, then passes every
 * geometry of every layer to parseGeometry. parseGeometry resets one shared MapElement, fills its
 * tags through parseTags, and adds points, lines or polygons with holes. Coordinates are scaled
 * from the 4096 extent down to Tile.SIZE. The sink receives the same element object each time, and
 * the next feature overwrites its contents.
 */
package com.cyrotia.audioguide.vtm.mvt;

import com.wdtinc.mapbox_vector_tile.adapt.jts.MvtReader;
import com.wdtinc.mapbox_vector_tile.adapt.jts.TagKeyValueMapConverter;
import com.wdtinc.mapbox_vector_tile.adapt.jts.model.JtsLayer;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.MultiLineString;
import org.locationtech.jts.geom.MultiPoint;
import org.locationtech.jts.geom.MultiPolygon;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;
import org.oscim.core.MapElement;
import org.oscim.core.Tag;
import org.oscim.core.Tile;
import org.oscim.tiling.ITileDataSink;
import org.oscim.tiling.source.ITileDecoder;

/**
 * TileDecoder to decode JTS MVT features into vtm MapElements.
 */
public class MvtTileDecoder implements ITileDecoder {

    /** Standard tile size for MVT */
    private static final float REF_TILE_SIZE = 4096.0f;

    private final String mLocale;
    private final GeometryFactory mGeomFactory;
    /**
     * One element is reused for every feature and cleared at the start of parseGeometry.
     */
    private final MapElement mMapElement;

    /**
     * The sink and the scale are set by decode, and the parse helpers read both, so decode must
     * run before them.
     */
    private ITileDataSink mTileDataSink;
    private float mScale;

    public MvtTileDecoder(){
        this("");
    }
    public MvtTileDecoder(final String locale) {
        this.mLocale = locale;
        this.mGeomFactory = new GeometryFactory();
        this.mMapElement = new MapElement();
        mMapElement.layer = 5;
    }

    private void parseGeometry(final String layer, final Geometry geometry, final Map<String, Object> attributesMap) {
        mMapElement.clear();
        mMapElement.tags.clear();
        parseTags(attributesMap, layer);
        if(mMapElement.tags.size() == 0) return;
        boolean skipped = false;
        // A Point gives one point group; in a MultiPoint each member starts its own group inside
        // the same element, so every member shares one tag set.
        if(geometry instanceof Point){
            mMapElement.startPoints();
            processCoordinateArray(geometry.getCoordinates(),false);
        }else if(geometry instanceof MultiPoint){
            MultiPoint geo = (MultiPoint) geometry;
            for(int i = 0; i < geo.getNumGeometries(); i++){
                mMapElement.startPoints();
                processCoordinateArray(geo.getGeometryN(i).getCoordinates(),false);
            }
        }else if(geometry instanceof LineString){
            processLineString((LineString) geometry);
        }else if(geometry instanceof MultiLineString){
            MultiLineString geo = (MultiLineString) geometry;
            for(int i = 0; i < geo.getNumGeometries(); i++){

                processLineString((LineString) geo.getGeometryN(i));
            }
        }else if(geometry instanceof Polygon){
            processPolygon((Polygon) geometry);
        }else if(geometry instanceof MultiPolygon){
            MultiPolygon geo = (MultiPolygon) geometry;
            for(int i = 0; i < geo.getNumGeometries(); i++){
                processPolygon((Polygon) geo.getGeometryN(i));
            }
        }else{
            // Other geometry types, such as collections, are not sent to the sink.
            skipped = true;
        }

        // Multi geometries go out as a single element holding all their parts.
        if(!skipped) mTileDataSink.process(mMapElement);

    }
    /**
     * Adds the JTS layer name as a "layer" tag, then copies the attributes. Non-string values go
     * through String.valueOf. An exact "name" key is held back as a fallback. A key of "name", one
     * separator and the locale becomes the name, e.g. locale "en" matches "name_en" because
     * substring(5) skips "name" plus the separator. Other name-prefixed keys are dropped.
     */
    private void parseTags(final Map<String, Object> attributesMap, final String layer) {
        mMapElement.tags.add(new Tag("layer", layer));
        String nameTag = null;
        boolean hasLocalizedNameTag = false;
        for (Map.Entry<String, Object> entry : attributesMap.entrySet()) {
            String key = entry.getKey();
            Object valueRaw = entry.getValue();
            String value = valueRaw instanceof String ? (String) valueRaw : String.valueOf(valueRaw);
            if(key.startsWith("name")) {
                int size = key.length();
                if (size == 4) {
                    nameTag = value;
                } else if (size >= 7 && mLocale.equals(key.substring(5))) {
                    hasLocalizedNameTag = true;
                    Tag tag = new Tag("name", value, false);
                    mMapElement.tags.add(tag);
                }
            }else{
                Tag tag = new Tag(key, value);
                mMapElement.tags.add(tag);
            }
        }
        // The plain name is used only when no localized name matched.
        if(!hasLocalizedNameTag && nameTag != null){
            Tag tag = new Tag("name", nameTag, false);
            mMapElement.tags.add(tag);
        }

    }

    private void processCoordinateArray(final Coordinate[] coords, final boolean isRing) {
        // JTS LinearRing repeats first coord, ignore duplicates for now
        final int coordCountWithoutRingRepeat = isRing ? coords.length - 1 : coords.length;
        for(int i = 0; i < coordCountWithoutRingRepeat; i++){
            // Example: if Tile.SIZE is 512, mScale is 8 and x = 4096 maps to 512.
            mMapElement.addPoint((float)coords[i].x / mScale, (float)coords[i].y / mScale);
        }
    }

    private void processLineString(final LineString lineString) {
        mMapElement.startLine();
        processCoordinateArray(lineString.getCoordinates(), false);
    }

    private void processPolygon(final Polygon polygon) {
        mMapElement.startPolygon();
        processCoordinateArray(polygon.getExteriorRing().getCoordinates(), true);

        for (int i = 0; i < polygon.getNumInteriorRing(); i++) {
            // Each interior ring follows the exterior ring as a hole of the same polygon.
            mMapElement.startHole();
            processCoordinateArray(polygon.getInteriorRingN(i).getCoordinates(), true);
        }
    }

    @Override
    public boolean decode(Tile tile, ITileDataSink sink, InputStream is) throws IOException {
        mTileDataSink = sink;
        mScale = REF_TILE_SIZE / Tile.SIZE;

        // The ring classifier decides which polygon rings are exteriors and which are holes.
        for (final JtsLayer jtsLayer : MvtReader.loadMvt(is, mGeomFactory, new TagKeyValueMapConverter(),
                MvtReader.RING_CLASSIFIER_V1).getLayers()) {
            for (final Geometry layerGeom : jtsLayer.getGeometries()) {
                // TagKeyValueMapConverter stores each feature's attributes as a map in the
                // geometry's user data.
                parseGeometry(jtsLayer.getName(), layerGeom, (Map<String, Object>) layerGeom.getUserData());
            }
        }
        // Returns true whenever reading finishes; read failures surface as IOException.
        return true;

    }
}
