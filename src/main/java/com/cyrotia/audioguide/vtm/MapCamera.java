/*
 * A libGDX Camera driven by VTM map positions instead of its own position and direction fields. It
 * keeps a reference MapPosition, and update(GLViewport) derives the view, combined and inverse
 * matrices and the frustum from the viewport's matrices, so libGDX rendering lines up with the
 * map.
 */
package com.cyrotia.audioguide.vtm;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Matrix4;

import org.oscim.core.MapPosition;
import org.oscim.core.Tile;
import org.oscim.map.Map;
import org.oscim.renderer.GLViewport;

public class MapCamera extends Camera {

    public MapPosition mMapPosition = new MapPosition();

    private final Map mMap;

    public MapCamera(Map map) {
        mMap = map;

        // set Camera clip planes
        near = 1;
        far = 8;
    }

    public void setMapPosition(double x, double y, double scale) {
        mMapPosition.setScale(scale);
        mMapPosition.x = x;
        mMapPosition.y = y;
    }

    public void setPosition(MapPosition position) {
        mMapPosition.copy(position);
        this.viewportWidth = mMap.getWidth();
        this.viewportHeight = mMap.getHeight();
    }

    /**
     * The standard updates do nothing; the matrices change only in update(GLViewport).
     */
    @Override
    public void update(boolean updateFrustum) {
    }

    @Override
    public void update() {
    }

    public void update(GLViewport vp) {
        MapPosition curPos = vp.pos;
        // dx and dy are the pixel offset from the viewport position to the stored one, and div is
        // the scale ratio: viewport scale 4 against stored scale 2 gives div 2.
        double mapSize = Tile.SIZE * curPos.scale;

        float dx = (float) ((mMapPosition.x - curPos.x) * mapSize);
        float dy = (float) ((mMapPosition.y - curPos.y) * mapSize);

        float div = (float) (curPos.scale / mMapPosition.scale);
        vp.proj.get(projection.getValues());

        // use view matrix to scale and translate MVP
        vp.mvp.setTransScale(dx, dy, div);
        // Element 10 is the z diagonal, so depth is scaled by div just like x and y.
        vp.mvp.setValue(10, div);
        vp.mvp.multiplyLhs(vp.view);

        vp.mvp.get(view.getValues());

/* Update the frustum corners, the projection view matrix, and the frustum planes */
        combined.set(projection);
        Matrix4.mul(combined.val, view.val);
        invProjectionView.set(combined);
        Matrix4.inv(invProjectionView.val);
        frustum.update(invProjectionView);
    }

}
