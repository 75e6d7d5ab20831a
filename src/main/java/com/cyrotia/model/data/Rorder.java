/*
 * One sort entry. Rtable.makeRelOrder looks up name among the table's fields and writes the
 * direction's enum name after the column; the direction defaults to asc.
 */
package com.cyrotia.model.data;

public class Rorder {
	public enum ORDER {
        asc, desc
    }

    private String name;
    private ORDER  order = ORDER.asc;

    public Rorder() {
    }

    public Rorder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ORDER getOrder() {
        return order;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrder(ORDER order) {
        this.order = order;
    }
}
