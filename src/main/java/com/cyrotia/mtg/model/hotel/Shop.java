/*
 * Holds a shop's title, category, address, coordinates, photo paths and discounts. Only
 * getDiscountList replaces a null field with an empty list; the other getters may return null.
 */
package com.cyrotia.mtg.model.hotel;

import com.cyrotia.mtg.model.mobile.LatLng;

import java.util.ArrayList;
import java.util.List;

public class Shop {

	private String title;
	private String category;
	private String address;
	private LatLng coordinates;

	private String[] photo;
	private List<ShopDiscount> discountList;

	public String getAddress() {
		return address;
	}

	public String getCategory() {
		return category;
	}

	public LatLng getCoordinates() {
		return coordinates;
	}

	/**
	 * Returns the live list, so discounts added by a caller stay on this shop.
	 */
	public List<ShopDiscount> getDiscountList() {
		if (discountList == null) {
			discountList = new ArrayList<>();
		}
		return discountList;
	}

	public String[] getPhoto() {
		return photo;
	}

	public String getTitle() {
		return title;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setCoordinates(LatLng coordinates) {
		this.coordinates = coordinates;
	}

	public void setDiscountList(List<ShopDiscount> discountList) {
		this.discountList = discountList;
	}

	public void setPhoto(String[] photo) {
		this.photo = photo;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
