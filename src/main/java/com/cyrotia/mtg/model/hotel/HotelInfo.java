/*
 * Holds one hotel's descriptive data, such as name, description, logo, images, background,
 * location, push flag and profile questions, and keeps its nodes in a map keyed by node id. Nodes
 * enter one at a time through addNode or all at once through setNodes, which replaces the whole
 * map.
 */
package com.cyrotia.mtg.model.hotel;

import com.cyrotia.mtg.model.mobile.LatLng;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HotelInfo {

	private String name;
	private String description;
	private String[] logo;
	private Map<String, int[]> logoDimensions;
	private String[] images;
	private String[] background;
	private String rootNodeId;
	private LatLng hotelLocation;
	private boolean pushEnabled;

	/**
	 * Public, so it can be written directly as well as through setUserProfile, whose name differs
	 * from the getter getUserProfileQuestions.
	 */
	public List<Question> userProfileQuestions;

	/**
	 * Starts empty; setNodes can swap in another map or null, and addNode then writes into that
	 * map or throws NullPointerException.
	 */
	private Map<String, Node> nodes = new HashMap<String, Node>();
	
	public void addNode(Node node)
	{
		// A second node with the same id replaces the first, and a null node throws
		// NullPointerException on getId.
		nodes.put(node.getId(), node);
	}

	public String[] getBackground() {
		return background;
	}

	public String getDescription() {
		return description;
	}

	public LatLng getHotelLocation() {
		return hotelLocation;
	}

	public String[] getImages() {
		return images;
	}
	
	public String[] getLogo() {
		return logo;
	}

    public Map<String, int[]> getLogoDimensions() {
        return logoDimensions;
    }
	
	public String getName() {
		return name;
	}
	
	public Map<String, Node> getNodes() {
		return nodes;
	}

	public String getRootNodeId() {
		return rootNodeId;
	}

	public List<Question> getUserProfileQuestions() {
		return userProfileQuestions;
	}

	public boolean isPushEnabled() {
		return pushEnabled;
	}
	
	public void setBackground(String[] background) {
		this.background = background;
	}
	

	public void setDescription(String description) {
		this.description = description;
	}
	

	public void setHotelLocation(LatLng hotelLocation) {
		this.hotelLocation = hotelLocation;
	}

	public void setImages(String[] images) {
		this.images = images;
	}

	public void setLogo(String[] logo) {
		this.logo = logo;
	}


    public void setLogoDimensions(Map<String, int[]> logoDimensions) {
        this.logoDimensions = logoDimensions;
    }

    public void setName(String name) {
		this.name = name;
	}
	
	public void setNodes(Map<String, Node> nodes) {
		this.nodes = nodes;
	}

	public void setPushEnabled(boolean pushEnabled) {
		this.pushEnabled = pushEnabled;
	}

	public void setRootNodeId(String rootNodeId) {
		this.rootNodeId = rootNodeId;
	}

	public void setUserProfile(List<Question> userProfileQuestions) {
		this.userProfileQuestions = userProfileQuestions;
	}
	
	@Override
	public String toString() {
		// Only name and description appear, so two instances that differ in nodes or images print
		// the same.
		return "name="   + getName()
		 + " description=" +  getDescription();
	}
}
