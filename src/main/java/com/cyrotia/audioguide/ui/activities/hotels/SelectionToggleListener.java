package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.View;

import filter.FilterAdapter;
import app.filter.FilterItem;

public class SelectionToggleListener implements FilterAdapter.ToggleListener {

	public final FilterItem item;
	public final FilterAdapter adapter;

	public SelectionToggleListener(HotelInfoAdvertisementsGridActivity hotelInfoAdvertisementsGridActivity,
			FilterItem parentItem, FilterAdapter filterAdapter) {
		item = parentItem;
		adapter = filterAdapter;
	}

	/**
	 * Flips the item's selection and returns true as handled. Clear stays visible after selecting,
	 * and after deselecting only while some child of the parent item is still selected.
	 */
	@Override
	public boolean onToggle(FilterItem selectedItem) {
		if (selectedItem.selected) {
			boolean orSubselected = false;
			selectedItem.selected = false;
			for (FilterItem si : item.getChildren()) {
				if (si.selected) {
					orSubselected = true;
					break;
				}
			}
			if (orSubselected) {
				adapter.clearView.setVisibility(View.VISIBLE);
			} else {
				adapter.clearView.setVisibility(View.GONE);
			}
		} else {
			selectedItem.selected = true;
			adapter.clearView.setVisibility(View.VISIBLE);
		}
		adapter.itemsAdapter.notifyDataSetChanged();
		// The adapter is reassigned after the notify call, which rebinds every row.
		adapter.itemsView.setAdapter(adapter.itemsAdapter);
		
		return true;
	}

}
