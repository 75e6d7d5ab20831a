package com.cyrotia.audioguide.json;

/**
 * JSON object holding one document in the "rows" array
 *
 */
public class JsonDocWrapper {

    public String id;
    /**
     * Declared as Object, so its concrete type depends on how the row was parsed.
     */
    public Object doc;
}
