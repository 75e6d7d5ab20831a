/*
 * Tile map area with a bounding box, a zoom range and renditions keyed by FileTarget. Its sync
 * status starts as New, and its file name is derived from its id.
 */
package com.cyrotia.model;

import java.util.HashMap;
import java.util.Map;

public class MapArea {

	private BoundingBox boundingBox;
	private Map<FileTarget, TransferFile> files; 
	private String id;
	private Integer maxZoom;
	private Integer minZoom;
	private SyncStatus status = SyncStatus.New;

	public MapArea() {}

	/**
	 * Leaves files null and status New; getFiles creates the map on first use.
	 */
	public MapArea(BoundingBox p_boundingBox, Integer p_minZoom, Integer p_maxZoom, String p_id){
		super();
		this.boundingBox = p_boundingBox;
		this.minZoom = p_minZoom;
		this.maxZoom = p_maxZoom;
		this.id = p_id;
	}

	public BoundingBox getBoundingBox() {
		return boundingBox;
	}

	/**
	 * Lazily creates and stores an empty map, so callers can add renditions directly.
	 */
	public Map<FileTarget, TransferFile> getFiles() {
		if (files == null){
			files = new HashMap<>();
		}
		return files;
	}

	public String getId() {
		return id;
	}

	public Integer getMaxZoom() {
		return maxZoom;
	}

	public Integer getMinZoom() {
		return minZoom;
	}

	public SyncStatus getStatus() {
		return status;
	}

	/**
	 * Appends the suffix to the id, so id "abc" gives "abc.mbtiles" and a null id gives
	 * "null.mbtiles".
	 */
	public String getUrl() {	
		StringBuilder retval = new StringBuilder();
		retval.append(id);
		retval.append(".mbtiles"); //$NON-NLS-1$
		return retval.toString();
	}

	public void setBoundingBox(BoundingBox boundingBox) {
		this.boundingBox = boundingBox;
	}

	public void setFiles(Map<FileTarget, TransferFile> files) {
		this.files = files;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setMaxZoom(Integer maxZoom) {
		this.maxZoom = maxZoom;
	}

	public void setMinZoom(Integer minZoom) {
		this.minZoom = minZoom;
	}

	public void setStatus(SyncStatus status) {
		this.status = status;
	}
}
