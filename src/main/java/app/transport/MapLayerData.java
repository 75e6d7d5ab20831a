/*
 * Mutable holder for one map layer: a title, Paint, optional description, mode string, route
 * points and marker items. Both lists start empty; description starts null.
 */
package app.transport;

import android.graphics.Paint;

import com.cyrotia.mtg.model.mobile.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.oscim.layers.marker.MarkerItem;

public class MapLayerData {
    public String title;
    public Paint paint;
    public String description = null;
    public String mode;
    public ArrayList<LatLng> points = new ArrayList<>();
    public List<MarkerItem> markers = new ArrayList<>();

}
