/*
 * Groups a hotel's id and name with its HotelInfo, a root StructureNode and a list of shops;
 * hotelInfo and shops are created on the first get when null, so their getters never return null.
 */
package com.cyrotia.mtg.model.hotel;

import java.util.ArrayList;
import java.util.List;

public class HotelStructure {

	private String id;
	private String name;

	private HotelInfo hotelInfo;

	private StructureNode rootNode;
	
	private List<Shop> shops;

	public HotelInfo getHotelInfo() {
		if (hotelInfo == null) {
			hotelInfo = new HotelInfo();
		}
		return hotelInfo;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public StructureNode getRootNode() {
		return rootNode;
	}

	public List<Shop> getShops() {
		if (shops == null) {
			shops = new ArrayList<>();
		}
		return shops;
	}

	public void setHotelInfo(HotelInfo hotelInfo) {
		this.hotelInfo = hotelInfo;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRootNode(StructureNode rootNode) {
		this.rootNode = rootNode;
	}

	public void setShops(List<Shop> shops) {
		this.shops = shops;
	}

	@Override
	public String toString() {
		// Goes through getHotelInfo, so printing an instance that has no hotelInfo creates and
		// stores an empty one.
		return "hotelInfo=[" + getHotelInfo() +
		 "] " +
		 " name=" + getName() +
		 " id=" + getId() +
		 " rootNode=" + getRootNode();
	}

}
