package events;

/**
 * The default value of a ServletHolder2, made from a Builder.
 */
public class ObserverRegistry {

    public static class Builder {
    }

    public ObserverRegistry(Builder builder) {
    }
}
