package keys;

/**
 * What a key of {@link KeyBuilder} stands for.
 */
public class HttpTarget {
}
