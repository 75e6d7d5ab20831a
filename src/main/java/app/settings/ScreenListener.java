package app.settings;

/**
 * ==================================================================
 * Contains the generic callback methods for {@link AppState.ScreenReceiver}<br>
 * The class that is interested in processing an Screen event must
 * implement this interface, and the object created with that class is
 * registered with the application. When the event occurs, that object's
 * appropriate method is invoked.
 * ==================================================================
 * <p>
 */
public interface ScreenListener {

    /**
     * Called when the Screen turns on
     */
    public abstract void onScreenOn();

    /**
     * Called when the Screen turns off
     */
    public abstract void onScreenOff();
}
