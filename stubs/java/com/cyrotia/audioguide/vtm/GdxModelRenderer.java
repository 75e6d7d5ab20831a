package com.cyrotia.audioguide.vtm;

import com.badlogic.gdx.utils.Array;

import org.oscim.map.Map;
import org.oscim.renderer.GLViewport;
import org.oscim.renderer.LayerRenderer;

/**
 * Stand-in for the 3D model renderer of vtm-gdx-poi3d (not served by the registry): it keeps the
 * model instances the layer places and draws nothing.
 */
public class GdxModelRenderer extends LayerRenderer {
    public final Array<SharedModel> instances = new Array<>();
    public final Map map;

    public GdxModelRenderer(Map map) {
        this.map = map;
    }

    @Override
    public void update(GLViewport viewport) {
        setReady(instances.size > 0);
    }

    @Override
    public void render(GLViewport viewport) {
    }
}
