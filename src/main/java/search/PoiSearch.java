package search;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.text.Html;

import com.cyrotia.audioguide.data.AppData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.guide.PoiItem;

/**
 * Helpers behind the info labels of images and the POI search of the planning dialog.
 */
public class PoiSearch {

    /** Shows an image's info text (its source or licence, which may hold HTML) in a dialog. */
    public static void showInfo(Context context, String info) {
        CharSequence text = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(info, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(info);
        new AlertDialog.Builder(context).setMessage(text).setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * The POIs whose title contains the word, ignoring case: among the given POIs, or among all
     * the destination's POIs when none are given.
     */
    public static List<PoiItem> search(String word, List<PoiItem> pois) {
        String w = word.toLowerCase(Locale.getDefault());
        List<PoiItem> found = new ArrayList<>();
        for (PoiItem poi : pois != null ? pois : AppData.getInstance().getDestAGPOIs()) {
            if (poi.getTitle() != null && poi.getTitle().toLowerCase(Locale.getDefault()).contains(w)) {
                found.add(poi);
            }
        }
        return found;
    }
}
