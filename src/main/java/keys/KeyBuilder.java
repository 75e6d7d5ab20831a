package keys;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Builds dotted keys and keeps one target per key.
 */
public class KeyBuilder {
    public final Map<String, HttpTarget> targets = new ConcurrentHashMap<>();

    /**
     * Joins the name and the non-empty parts with dots: ("a", null, "8080", "b") gives "a.8080.b".
     */
    public static String build(String name, String... names) {
        StringBuilder key = new StringBuilder(name);
        if (names != null) {
            for (String part : names) {
                if (part != null && !part.isEmpty()) {
                    key.append('.').append(part);
                }
            }
        }
        return key.toString();
    }

    /**
     * The same key always gives the same target.
     */
    public HttpTarget buildTarget(String key) {
        return targets.computeIfAbsent(key, k -> new HttpTarget());
    }
}
