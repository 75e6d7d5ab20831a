package app.ui.handlers;

/**
 * A screen whose toolbar menu offers the filter item.
 */
public interface FilterHost {
    boolean hasActiveFilter();

    void openFilter();
}
