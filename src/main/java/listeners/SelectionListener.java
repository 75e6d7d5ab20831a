package listeners;

/**
 * Marks the screen that owns a selectable list (the visitors screen); adapters hand it on to their
 * row listeners.
 */
public interface SelectionListener {
}
