/*
 * Changes which row of the route list adapter counts as expanded, then asks the RecyclerView to
 * rebind the affected rows.
 */
package app.guide.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ItemSelectListener implements View.OnClickListener {

    private final boolean selected;
    private final RouteListMapAdapter.RouteViewHolder holder;
    private final int position;

    public ItemSelectListener(RouteListMapAdapter.RouteViewHolder holder, boolean selected, int position) {
        this.holder = holder;
        this.selected = selected;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Tapping an already selected row stores NO_POSITION, so no row is expanded; any other row
        // becomes the expanded one.
        holder.adapter.expandedPosition = selected ? RecyclerView.NO_POSITION : position;
        // Only two rows are redrawn, the one at selectedPosition and the tapped one; no other rows
        // are rebound.
        holder.adapter.notifyItemChanged(holder.adapter.selectedPosition);
        holder.adapter.notifyItemChanged(position);
    }
}
