/*
 * Keeps a read-only view of a map. The view is not a copy, so later changes made through the
 * original map stay visible, and passing null throws.
 */
package app.model;

import java.util.Collections;
import java.util.Map;

/**
 * Holds an unmodifiable map of values.
 */
public class ParamsHolder {

    public final Map<String, Object> values;

    public ParamsHolder() {
        values = Collections.unmodifiableMap(Collections.emptyMap());
    }

    public ParamsHolder(Map<String, Object> params) {
        values = Collections.unmodifiableMap(params);
    }
}
