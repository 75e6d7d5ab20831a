package app.guide;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.cyrotia.audioguide.data.ResourceProvider;

/**
 * App marker helpers: a POI with a tag icon
 * is drawn with the icon its tag shares ("united" marker) and may be clustered.
 */
public class PoiMarkers {

    /** The POI has a tag icon and can be clustered. */
    public static boolean hasTagIcon(PoiItem poi) {
        return poi.poi.getTagPic() != null;
    }

    /** The POI can take the united marker. */
    public static boolean canUniteMarker(PoiItem poi) {
        return hasTagIcon(poi);
    }

    /** The tag-icon marker when united, else the pin marker, chosen or not. */
    public static Drawable markerDrawable(Context context, PoiItem poi, boolean chosen, boolean united) {
        return ResourceProvider.getInstance().provideDrawableSignForMarker(poi, context, united && canUniteMarker(poi) ? 5 : chosen ? 2 : 0);
    }
}
