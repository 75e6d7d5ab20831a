/*
 * A named route with an id, an image value and an ordered list of Point entries, offered through
 * ILabelledImage.
 */
package com.cyrotia.mtg.model.mobile.favorites;

import com.cyrotia.mtg.model.mobile.ILabelledImage;

import java.util.ArrayList;
import java.util.List;

public class UserRoute implements ILabelledImage {
	private String id;
	private String name;
	private String img;
	/**
	 * Starts empty rather than null; setPoints replaces it with the caller's list, which may
	 * itself be null.
	 */
	private List<Point> points = new ArrayList<Point>();

	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public List<Point> getPoints() {
		return points;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPoints(List<Point> points) {
		this.points = points;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
}
