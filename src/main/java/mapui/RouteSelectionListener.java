package mapui;

import android.view.View;

/**
 * Told which route was picked from a route list.
 */
public interface RouteSelectionListener {
    void onRouteSelected(View view, String routeId);
}
