/*
 * Places 3D models from a folder on the map and suppresses matching features from vector tiles.
 * The constructor scans the folder, reads each model's JSON info file and queues the model in the
 * AssetManager. A tile-loader hook checks each map element against every model's skip rules.
 * onMapEvent polls the AssetManager; once all models are fetched, each is placed at its info lat
 * and lon as a SharedModel for the GdxModelRenderer.
 */
package com.cyrotia.audioguide.vtm;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.Array;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.oscim.core.MapElement;
import org.oscim.core.MapPosition;
import org.oscim.core.MercatorProjection;
import org.oscim.core.Tile;
import org.oscim.event.Event;
import org.oscim.layers.Layer;
import org.oscim.layers.tile.MapTile;
import org.oscim.layers.tile.vector.VectorTileLayer;
import org.oscim.map.Map;
import org.oscim.renderer.bucket.RenderBuckets;

public class GdxModelLayer extends Layer implements Map.UpdateListener {
    @SuppressWarnings("unused")
    private final static String TAG = "GdxModelLayer";
    public AssetManager assets;
    /**
     * Keyed by model file name without extension, and holds only models whose info file parsed.
     */
    public java.util.Map<String, ModelDataPack> mModelsData = new HashMap<>();
    /**
     * Stays true until every queued model is fetched; it gates instance creation in onMapEvent.
     */
    public boolean loading;
    private GdxModelRenderer g3d;
    private VectorTileLayer mTileLayer;
    private String loadFolder = null;

    public GdxModelLayer(Map map, VectorTileLayer tl, String folder) {
        super(map);
        loadFolder = folder;

        assets = new AssetManager();
        loadModels(loadFolder, assets);

        // Runs for each element of each loaded tile and returns true when the element matches a
        // model's skip list.
        tl.addHook(new VectorTileLayer.TileLoaderProcessHook() {
            @Override
            public boolean process(MapTile tile, RenderBuckets buckets, MapElement element) {

                for (String key : mModelsData.keySet()) {
                    ModelDataPack mdp = mModelsData.get(key);
                    if (mdp.tmap != null && mdp.tmap.containsKey("skip")) {
                        ArrayList<LinkedTreeMap> skipList = (ArrayList<LinkedTreeMap>) mdp.tmap.get("skip");
                        if (skipList != null && skipList.size() > 0) {
                            int skipFlag = 0;
                            // Every entry must match for the list to apply, so entries act
                            // together; an element missing any listed tag never matches.
                            for (LinkedTreeMap skipEntry : skipList) {
                                String tag = (String) skipEntry.get("tag");
                                String val = (String) skipEntry.get("val");
                                String tagVal = element.tags.getValue(tag);
                                // Case is ignored either way: val "build*" matches "Building",
                                // while val "yes" matches "YES" but not "yes1".
                                if (tagVal != null) {
                                    // a trailing "*" in the value means a prefix match
                                    if (val.endsWith("*")
                                            ? tagVal.toLowerCase().startsWith(val.toLowerCase().substring(0, val.length() - 1))
                                            : tagVal.equalsIgnoreCase(val)) {
                                        skipFlag++;
                                    }
                                }
                            }
                            if (skipFlag == skipList.size()) {
                                return true;
                            }
                        }
                    }
                }
                return false;
            }

            @Override
            public void complete(MapTile tile, boolean success) {

            }
        });

        mTileLayer = tl;
        g3d = new GdxModelRenderer(mMap);
        mRenderer = g3d;
        loading = true;
    }

    /**
     * Fetches each model not yet taken from the AssetManager; a failed get is not counted, which
     * leaves loading true so a later map event retries.
     */
    private void doneLoading() {
        log("doneLoading " + loading);
        int loadCount = 0;

        for (String key : mModelsData.keySet()) {
            ModelDataPack mdp = mModelsData.get(key);
            if (mdp.model == null) {
                try {
                    mdp.model = assets.get(mdp.path, Model.class);
                    for (int i = 0; i < mdp.model.nodes.size; i++) {
                        log("model  :: " + mdp.model.nodes.get(i).scale);
                    }
                    log("model  :: " + key);
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
            }
            loadCount++;
        }
        if (mModelsData.size() == loadCount)
            loading = false;
    }

    /**
     * A model is registered only when a sibling info file exists, e.g. "tower.g3dj" needs
     * "tower.g3dj.info"; otherwise it is neither stored nor queued.
     */
    private void loadModels(String folder, AssetManager assets) {
        File dir = new File(folder);
        if (!dir.isDirectory()) {
            return;
        }
        Gson gson = new Gson();
        for (String file : dir.list()) {
            if (file.endsWith(".g3dj") || file.endsWith(".g3db")) {
                // Drops the five-character extension, so "tower.g3db" yields "tower"; a .g3dj and
                // a .g3db of the same name share one key, and the one listed later replaces the
                // earlier.
                String name = file.substring(0, file.length() - 5);
                ModelDataPack mdp = new ModelDataPack();
                mdp.name = name;
                mdp.path = new File(dir, file).getAbsolutePath().replace('\\', '/');
                try (FileReader infoReader = new FileReader(new File(dir, file + ".info"))) {
                    // Gson parses a top-level JSON object read as Object into a LinkedTreeMap,
                    // holding lat, lon and the optional skip list.
                    mdp.tmap = (LinkedTreeMap) gson.fromJson(new JsonReader(infoReader), Object.class);
                } catch (Exception e) {
                    // no desc file
                    e.printStackTrace();
                    continue;
                }
                mModelsData.put(mdp.name, mdp);
                assets.load(mdp.path, Model.class);
                log("load model: " + file + " : " + mdp.path);
            }
        }
    }

    /**
     * Per-model record: file name, absolute path used as the asset key, the Model once fetched,
     * and the parsed info map.
     */
    public class ModelDataPack {
        public String name;
        public String path;
        public Model model;
        public LinkedTreeMap tmap;
    }

    @Override
    public void onMapEvent(Event e, MapPosition mapPosition) {
        // assets.update() returns true once every queued asset has loaded; after loading turns
        // false this block never runs again.
        if (loading && assets.update()) {
            doneLoading();
            if (mModelsData.size() > 0 && !loading) {
                for (String key : mModelsData.keySet()) {
                    ModelDataPack mdp = mModelsData.get(key);
                    SharedModel nmc = new SharedModel(mdp.model);
                    // lat and lon must be present in the info file; toString is used because Gson
                    // yields JSON numbers as Double.
                    double lat = Double.parseDouble(mdp.tmap.get("lat").toString());
                    double lon = Double.parseDouble(mdp.tmap.get("lon").toString());

                    double lady = MercatorProjection.latitudeToY(lat);
                    double ladx = MercatorProjection.longitudeToX(lon);
                    // At zoom 16 this gives 65536 / 490000, about 0.134, so the model doubles in
                    // size with each zoom level.
                    float scale = (1 << mapPosition.getZoomLevel()) / 490000f;

                    // Mercator offsets from the map center times the world size in pixels at this
                    // zoom (Tile.SIZE << zoom) give the model's pixel offset.
                    nmc.transform.setToTranslationAndScaling(
                            (float) ((ladx - mapPosition.x) * (Tile.SIZE << mapPosition.getZoomLevel())),
                            (float) ((lady - mapPosition.y) * (Tile.SIZE << mapPosition.getZoomLevel())),
                            0f,
                            scale,
                            scale,
                            scale);
                    g3d.instances.add(nmc);
                }
            }
        }
    }

    /**
     * Logging does nothing; the log calls only build their strings.
     */
    private void log(String msg) {
    }
}
