package androidx.appcompat.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.cyrotia.audioguide.data.ResourceProvider;

import app.guide.PoiItem;

/**
 * App marker helpers that the shrinker merged into this library package: a POI with a tag icon
 * is drawn with the icon its tag shares ("united" marker) and may be clustered.
 */
public class k_2 {

    /** The POI has a tag icon and can be clustered. */
    public static boolean c(PoiItem poi) {
        return poi.poi.getTagPic() != null;
    }

    /** The POI can take the united marker. */
    public static boolean b(PoiItem poi) {
        return c(poi);
    }

    /** The tag-icon marker when united, else the pin marker, chosen or not. */
    public static Drawable a(Context context, PoiItem poi, boolean chosen, boolean united) {
        return ResourceProvider.getInstance().provideDrawableSignForMarker(poi, context, united && b(poi) ? 5 : chosen ? 2 : 0);
    }
}
