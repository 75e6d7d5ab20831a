package app.transport;

/**
 * A mutable holder for one boolean. Every holder of the same instance sees changes.
 */
public class BooleanHolder {
    public boolean enabled;

    public BooleanHolder(boolean enabled) {
        this.enabled = enabled;
    }
}
