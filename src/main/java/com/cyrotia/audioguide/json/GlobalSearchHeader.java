/*
 * A grouping row for global search results. It holds a name, an optional image and database name,
 * a list of child items, an expanded flag and a header type code. Each instance gets a random id
 * prefixed with "header-" at construction, which setId can replace. The constructors chain through
 * the name-only one, so every path sets that id and a starting child list.
 */
package com.cyrotia.audioguide.json;

import com.cyrotia.mtg.model.mobile.ILabelledImage;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class GlobalSearchHeader implements ILabelledImage {
	public static final int HEADER_POIS_AND_NODES = 0;
	public static final int HEADER_DESTINATION_AND_PARTNER = 1;
	/**
	 * The codes defined here are 0, 1 and 3. headerType starts at 0, which equals
	 * HEADER_POIS_AND_NODES, until setHeaderType is called.
	 */
	public static final int HEADER_MAIN = 3;
	private static final String HEADER_PREFIX = "header-";
	public List<ILabelledImage> childItems;
	public String databaseName;
	public String id;
	public String img;
	public boolean expanded=false;
	public String name;
	public int headerType;
	

	public GlobalSearchHeader(String name) {
		this.name = name;
		childItems = new ArrayList<ILabelledImage>();
		id = HEADER_PREFIX+UUID.randomUUID();
	}

	public GlobalSearchHeader(String name, String dbName) {
		this(name);
		databaseName = dbName;
	}

	public GlobalSearchHeader(String name, List<ILabelledImage> children, String dbName) {
		this(name, children);
		databaseName = dbName;
	}

	public GlobalSearchHeader(String name, List<ILabelledImage> children) {
		this(name);
		// The given list replaces the empty one created by this(name) and is stored as is, so
		// later changes by the caller show through.
		this.childItems = children;
	}



	public List<ILabelledImage> getChildItems() {
		return childItems;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public int getHeaderType() {
		return headerType;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getImg() {
		return img;
	}

	@Override
	public String getName() {
		return name;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setChildItems(List<ILabelledImage> childItems) {
		this.childItems = childItems;
	}

	public void setDatabaseName(String databaseName) {
		this.databaseName = databaseName;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public void setHeaderType(int headerType) {
		this.headerType = headerType;
	}

	@Override
	public void setId(String id) {
		this.id=id;
	}

	@Override
	public void setImg(String img) {
		this.img = img;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}
}
