/*
 * Callback interface with one method that receives a zoom value as a float.
 */
package app.transport;

public interface ZoomListener {
    void onZoomChanged(float zoom);
}
