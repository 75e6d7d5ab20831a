/*
 * Handles a tap on a RouteViewHolder list row by flipping that item's checked flag, then scanning
 * the whole list, so the reset button reflects whether any item is still ticked. The redraw at the
 * end goes through holder.adapter, which the caller must have set.
 */
package app.filter;

import android.view.View;
import android.widget.AdapterView;

/**
 * Ticks or unticks the tapped sub-filter; the reset button shows while any is ticked.
 */
public class SubFilterItemClickListener implements AdapterView.OnItemClickListener {
    public final RouteViewHolder holder;

    public SubFilterItemClickListener(RouteViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FilterItem2 item = holder.items.get(position);
        item.checked = !item.checked;
        boolean any = false;
        for (FilterItem2 other : holder.items) {
            // Scans every item without stopping early; on an empty list any stays false and the
            // reset button is hidden.
            any |= other.checked;
        }
        holder.resetButton.setVisibility(any ? View.VISIBLE : View.GONE);
        holder.adapter.notifyDataSetChanged();
    }
}
