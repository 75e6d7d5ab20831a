/*
 * Generic tree node: a string id, a map of arbitrary values keyed by name, and a list of child
 * nodes of the same type, all stored as given.
 */
package com.cyrotia.model;

import java.util.List;
import java.util.Map;

public class TNode {
	private String id;
	private Map<String, Object> data;
	private List<TNode> tnodes;
	
	public Map<String, Object> getData() {
		return data;
	}

	public String getId() {
		return id;
	}

	public List<TNode> getTnodes() {
		return tnodes;
	}

	public void setData(Map<String, Object> data) {
		this.data = data;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTnodes(List<TNode> tnodes) {
		this.tnodes = tnodes;
	}
}
