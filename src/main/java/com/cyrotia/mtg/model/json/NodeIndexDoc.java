/*
 * Wraps a map from string keys to NodeIndex entries, null until set.
 */
package com.cyrotia.mtg.model.json;

import com.cyrotia.mtg.model.misc.NodeIndex;

import java.util.Map;

public class NodeIndexDoc {
	public Map<String, NodeIndex> nodeIndex;
}
