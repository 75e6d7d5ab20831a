/*
 * Flips one service row between expanded and collapsed, then rebinds the whole list so that
 * ServiceListAdapter.onBindViewHolder redraws every row from expandedFlags.
 */
package app.guide.ui;

import android.view.View;

public class ExpandToggleListener implements View.OnClickListener {
    private final ServiceListAdapter.ServiceViewHolder holder;
    /**
     * The adapter position captured at bind time, used as a direct index into expandedFlags.
     */
    private final int position;

    public ExpandToggleListener(ServiceListAdapter.ServiceViewHolder holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Toggle expanded flag for this item
        holder.adapter.expandedFlags.set(position, !holder.adapter.expandedFlags.get(position));
        // Rebind view with updated state
        holder.adapter.notifyDataSetChanged();
    }
}
