/*
 * A tree node that implements IHotelNode and keeps separate child lists of information, request
 * and nested structure nodes. Nesting is expressed through structureNodes. Each child-list getter
 * creates an empty list when the field is null. The href, link, image ID and type parts of the
 * interface return fixed values.
 */
package com.cyrotia.mtg.model.hotel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StructureNode implements IHotelNode {

	private String id;
	private String name;

	private List<String[]> images;

	private List<InformationNode> informationNodes;
	private List<RequestNode> requestNodes;
	private List<StructureNode> structureNodes;

	/**
	 * Always null, unlike Node, which creates an empty map, so code working through IHotelNode
	 * must handle null here.
	 */
	@Override
	public Map<String, Object> getHref() {
		return null;
	}

	@Override
	public String getId() {
		return id;
	}

	/**
	 * Always 0, with no field behind it.
	 */
	@Override
	public int getImageId() {
		return 0;
	}

	@Override
	public List<String[]> getImages() {
		if (images == null) {
			images = new ArrayList<String[]>();
		}
		return images;
	}

	/**
	 * Always null.
	 */
	@Override
	public Link getLink() {
		return null;
	}

	public List<InformationNode> getInformationNodes() {
		if (informationNodes == null) {
			informationNodes = new ArrayList<InformationNode>();
		}
		return informationNodes;
	}

	@Override
	public String getName() {
		return name;
	}

	public List<RequestNode> getRequestNodes() {
		if (requestNodes == null) {
			requestNodes = new ArrayList<RequestNode>();
		}
		return requestNodes;
	}

	public List<StructureNode> getStructureNodes() {
		if (structureNodes == null) {
			structureNodes = new ArrayList<StructureNode>();
		}
		return structureNodes;
	}

	/**
	 * Always an empty string, never null.
	 */
	@Override
	public String getType() {
		return "";
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setImages(List<String[]> images) {
		this.images = images;
	}

	/**
	 * Stores the given list reference; a null is replaced with an empty list on the next
	 * getInformationNodes call.
	 */
	public void setInformationNodes(List<InformationNode> children) {
		this.informationNodes = children;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRequestNodes(List<RequestNode> children) {
		this.requestNodes = children;
	}

	public void setStructureNodes(List<StructureNode> children) {
		this.structureNodes = children;
	}
}
