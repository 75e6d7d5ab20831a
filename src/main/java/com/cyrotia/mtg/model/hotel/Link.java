package com.cyrotia.mtg.model.hotel;

import java.util.List;
import java.util.Map;

/**
 * Where a node leads: activity is a field name of ActivityClassName (or HREF), filters the tag
 * ids for grids, params the extras handed on to the screen.
 */
public class Link {
	private String activity;
	private List<String> filters;
	private Map<String, Object> params;

	public String getActivity() {
		return activity;
	}
	public List<String> getFilters() {
		return filters;
	}
	public Map<String, Object> getParams() {
		return params;
	}
}
