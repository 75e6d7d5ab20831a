package app.settings;

/**
 * Told when the app comes to the foreground (an activity resumed) or leaves it.
 */
public interface VisibilityListener {
    void onVisibilityChanged(boolean visible);
}
