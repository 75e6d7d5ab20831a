package com.cyrotia.audioguide.json;

import java.util.List;

/**
 * JSON object holding the entire "rows" array of documents
 *
 */
public class JsonDBContainer {

    public List<JsonDocWrapper> rows;
    /**
     * The field name matches the JSON key, so renaming it breaks the mapping.
     */
    public int total_rows;
}
