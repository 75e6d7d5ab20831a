/*
 * Node of a filter tree that Rtable.makeRelConds turns into condition text: and/or nodes combine
 * their conds children, while eq, like and in nodes compare the field called name with the strings
 * in values.
 */
package com.cyrotia.model.data;

import java.util.ArrayList;

public class Rcond {
	public enum OPERATIONS {
    	// logical operations, conds not empty
        and, or,
        // relation operations, name not empty
        eq, like, in
    }
    private OPERATIONS type;
    private String   name;
    /**
     * Operands are kept as strings; for a field of type intg each one must parse as an integer.
     */
    private ArrayList<String> values;
    private ArrayList<Rcond> conds;

    public ArrayList<Rcond> getConds() {
        return conds;
    }

    public String getName() {
        return name;
    }

    public OPERATIONS getType() {
        return type;
    }

    public ArrayList<String> getValues() {
        return values;
    }

    public void setConds(ArrayList<Rcond> conds) {
        this.conds = conds;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(OPERATIONS type) {
        this.type = type;
    }

    public void setValues(ArrayList<String> values) {
        this.values = values;
    }

}
