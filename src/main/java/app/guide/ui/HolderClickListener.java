/*
 * Relays a click to the given route row holder's onClearSelectionClick, passing the clicked view
 * on unchanged.
 */
package app.guide.ui;

import android.view.View;

public class HolderClickListener implements View.OnClickListener {
    public final RouteListMapAdapter.RouteViewHolder holder;

    public HolderClickListener(RouteListMapAdapter.RouteViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        this.holder.onClearSelectionClick(view);
    }
}
