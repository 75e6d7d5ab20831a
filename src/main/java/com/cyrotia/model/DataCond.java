/*
 * A node in a tree of query conditions: each node names a field, an operation and string values,
 * and may hold child conditions with group operators. Evaluation is not done here; this class only
 * stores the tree, with both lists created on demand.
 */
package com.cyrotia.model;

import java.util.ArrayList;
import java.util.List;

public class DataCond {
	public static enum OPERATION {
		NONE, EQUALS, STARTS, ENDS, CONTAINS, IN, MORE, LESS;
	}
	public static enum GROP {
		NONE, AND, OR
	}
	/**
	 * Child conditions, forming the tree; empty for a leaf once accessed.
	 */
	private List<DataCond> childs;
	private String name;
	/**
	 * Defaults to NONE, so a new node declares no grouping for its children.
	 */
	private GROP grop = GROP.NONE;
	/**
	 * NONE until set, so a fresh node carries no comparison.
	 */
	private OPERATION operation = OPERATION.NONE;
	/**
	 * A second group operator that, unlike grop, starts as AND.
	 */
	private GROP snglop = GROP.AND;
	/**
	 * Values are kept as strings; IN may use several, while EQUALS or MORE would normally need
	 * one.
	 */
	private List<String> values;
	
	public DataCond() {
	}
	public List<DataCond> getChilds() {
		// Created on first access so children can be added without a null check.
		if(childs == null) childs = new ArrayList<DataCond>();
		return childs;
	}
	public GROP getGrop() {
		return grop;
	}
	public String getName() {
		return name;
	}
	public OPERATION getOperation() {
		return operation;
	}
	public GROP getSnglop() {
		return snglop;
	}
	public List<String> getValues() {
		// Never returns null; an empty list means no values have been given.
		if(values == null) values = new ArrayList<String>();
		return values;
	}
	public void setChilds(List<DataCond> childs) {
		this.childs = childs;
	}
	public void setGrop(GROP grop) {
		this.grop = grop;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setOperation(OPERATION operation) {
		this.operation = operation;
	}
	public void setSnglop(GROP snglop) {
		this.snglop = snglop;
	}
	public void setValues(List<String> values) {
		this.values = values;
	}
}
