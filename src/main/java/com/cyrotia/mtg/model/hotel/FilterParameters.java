/*
 * Holds filter settings: a list of tags, the name of an activity to start, and a map of string
 * parameters.
 */
package com.cyrotia.mtg.model.hotel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FilterParameters {
	
	public static final String PARAM_TYPE = "type";

	/**
	 * Starts as an empty list, while params stays null until setParams is called; the getters hand
	 * back the stored objects themselves, so callers change them in place.
	 */
	private List<String> tags = new ArrayList<String>();
	private String activityToStart;
	private Map<String, String> params;

	public String getActivityToStart() {
		return activityToStart;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public List<String> getTags() {
		return tags;
	}

	public void setActivityToStart(String activityToStart) {
		this.activityToStart = activityToStart;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}	
}
