/*
 * Sends a click on a route list row to one of two RouteViewHolder handlers, chosen by the primary
 * flag fixed at construction.
 */
package app.guide.ui;

import android.view.View;

public class ItemClickListener2 implements View.OnClickListener {

    private final RouteListMapAdapter.RouteViewHolder holder;
    private final boolean primary;
    private final int position;

    public ItemClickListener2(RouteListMapAdapter.RouteViewHolder holder, boolean primary, int position) {
        this.holder = holder;
        this.primary = primary;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // When primary is true the selection is cleared; otherwise the route at the captured
        // position is started.
        if (primary)
            holder.onClearSelectionClick(v);
        else
            holder.onRouteStartClick(v, position);
    }
}
