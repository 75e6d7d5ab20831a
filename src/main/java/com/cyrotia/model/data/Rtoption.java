package com.cyrotia.model.data;

/**
 * One choice of a table field's option list.
 */
public class Rtoption {
}
