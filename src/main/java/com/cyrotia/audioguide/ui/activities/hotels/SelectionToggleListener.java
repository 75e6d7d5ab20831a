/*
 * Toggle handler for a filter child entry. It flips selectedItem.selected, keeps the holder's
 * reset button visible while any child of the parent item is still selected, then refreshes the
 * list and reports the toggle as handled.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.View;

import app.filter.FilterViewHolder;
import app.filter.FilterItem;

public class SelectionToggleListener implements FilterViewHolder.ToggleListener {

	public final FilterItem item;
	public final FilterViewHolder adapter;

	public SelectionToggleListener(HotelInfoAdvertisementsGridActivity hotelInfoAdvertisementsGridActivity,
			FilterItem parentItem, FilterViewHolder filterAdapter) {
		item = parentItem;
		adapter = filterAdapter;
	}

	@Override
	public boolean onToggle(FilterItem selectedItem) {
		if (selectedItem.selected) {
			boolean orSubselected = false;
			selectedItem.selected = false;
			// selectedItem was cleared just above, so this scan sees only the other children; for
			// example, deselecting the last selected child hides the reset button.
			for (FilterItem si : item.getChildren()) {
				if (si.selected) {
					orSubselected = true;
					break;
				}
			}
			if (orSubselected) {
				adapter.resetButton.setVisibility(View.VISIBLE);
			} else {
				adapter.resetButton.setVisibility(View.GONE);
			}
		} else {
			selectedItem.selected = true;
			adapter.resetButton.setVisibility(View.VISIBLE);
		}
		// Notifying and then setting the same adapter again rebinds every row with the new
		// selection state.
		adapter.adapter.notifyDataSetChanged();
		adapter.recyclerView.setAdapter(adapter.adapter);
		
		return true;
	}

}
