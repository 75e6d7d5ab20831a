/*
 * Holds a list request: paging by offset and limit, a total, an Rcond filter tree, Rorder entries
 * and selected field names. The numbers start at 0 and the rest at null, so callers check for null
 * before use. The filter and order values are the inputs that Rtable.makeRelConds and makeRelOrder
 * take.
 */
package com.cyrotia.model.data;

import java.util.List;

public class Rlist {
    private int              offset = 0;
    private int              limit = 0;
    private int              total = 0;
    private Rcond            filter = null;
    private List<Rorder>     order = null;
    private List<String>     fields = null;

    public List<String> getFields() {
        return fields;
    }

    public Rcond getFilter() {
        return filter;
    }

    public int getLimit() {
        return limit;
    }

    public int getOffset() {
        return offset;
    }

    public List<Rorder> getOrder() {
        return order;
    }

    public int getTotal() {
        return total;
    }

    public void setFields(List<String> fields) {
        this.fields = fields;
    }

    public void setFilter(Rcond filter) {
        this.filter = filter;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setOrder(List<Rorder> order) {
        this.order = order;
    }

    public void setTotal(int total) {
        this.total = total;
    }
 
}
