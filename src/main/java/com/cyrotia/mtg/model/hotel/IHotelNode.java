/*
 * Declares what every hotel node exposes: id, name, type as a string, image id, images, link and
 * an href map, plus a NODE_TYPE enum of eight kinds.
 */
package com.cyrotia.mtg.model.hotel;

import java.util.List;
import java.util.Map;

public interface IHotelNode {

	public int getImageId();

	Map<String, Object> getHref();
	
	String getId();
	
	public List<String[]>  getImages();

	String getName();

	public String getType();
	
	Link getLink();

	enum NODE_TYPE {
		STRUCTURE,
		INFO,
		REQUEST,
		LINK,
		LOCATION,
		ACTIVITY,
        NEWS,
        FEEDBACK


    }
}
