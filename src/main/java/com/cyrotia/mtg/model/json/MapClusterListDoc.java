/*
 * Keeps a list of MapCluster objects and an update time behind getters and setters.
 */
package com.cyrotia.mtg.model.json;

import com.cyrotia.mtg.model.mobile.MapCluster;

import java.util.ArrayList;
import java.util.List;

public class MapClusterListDoc {

	/**
	 * Null until addMapCluster or setMapClusters runs, so getMapClusters returns null on a new
	 * instance.
	 */
	private List<MapCluster> mapClusters;

	private long updateTime;

	public MapClusterListDoc() {

	};

	public void addMapCluster(MapCluster mapCluster) {
		// Creates the list on first add; if setMapClusters has stored null, the next add creates a
		// new list.
		if (mapClusters == null) {
			mapClusters = new ArrayList<MapCluster>();
		}

		mapClusters.add(mapCluster);
	}

	public List<MapCluster> getMapClusters() {
		return mapClusters;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setMapClusters(List<MapCluster> mapClusters) {
		this.mapClusters = mapClusters;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

}
