/*
 * Implements IHotelNode for a node carrying a description, hotel id and node id; only id, name and
 * images come from stored fields, while image id, href, type and link return fixed values.
 */
package com.cyrotia.mtg.model.hotel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InformationNode implements IHotelNode {

	/**
	 * id, which getId returns, and nodeId are separate fields set independently; nothing keeps
	 * them equal.
	 */
	private String id;
	private String name;
	private String description;
	private List<String[]> images;
	private String hotelId;
	private String nodeId;

	public String getDescription() {
		return description;
	}

	public String getHotelId() {
		return hotelId;
	}
	@Override
	public int getImageId() {
		// Always 0, while getHref and getLink always return null and getType always "", so callers
		// must handle those values for this node.
		return 0;
	}

	@Override
    public Map<String, Object> getHref() {
		return null;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public List<String[]> getImages() {
		// Created on first call when null, so getImages never returns null, even after
		// setImages(null).
		if (images == null) {
			images = new ArrayList<String[]>();
		}
		return images;
	}

	@Override
	public String getName() {
		return name;
	}

	public String getNodeId() {
		return nodeId;
	}

	@Override
	public String getType() {
		return "";
	}

	@Override
	public Link getLink() {
		return null;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setHotelId(String hotelId) {
		this.hotelId = hotelId;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setImages(List<String[]> images) {
		this.images = images;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}
}
