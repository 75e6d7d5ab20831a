/*
 * One bound value produced by Rtable for a condition placeholder: the field's column type, the
 * operation (eq or like) and the raw string value. It is stored in a map keyed by the
 * placeholder's number.
 */
package com.cyrotia.model.data;

public class Rparam {
    private Rcond.OPERATIONS operation;
	private Rtfield.DBTYPES type;
    private Object value;

    public Rcond.OPERATIONS getOperation() {
        return operation;
    }

    public Rtfield.DBTYPES getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }

    public void setOperation(Rcond.OPERATIONS operation) {
        this.operation = operation;
    }

    public void setType(Rtfield.DBTYPES type) {
        this.type = type;
    }

    public void setValue(Object value) {
        this.value = value;
    }

}
