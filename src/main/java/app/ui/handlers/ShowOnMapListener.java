package app.ui.handlers;

import android.view.View;

/**
 * Callback asking to show the item behind the given view on the map.
 */
public interface ShowOnMapListener {
    void showOnMap(View view);
}
