package app.settings;

/**
 * ==================================================================
 * Contains the generic callback method for {@link AppState.HeadsetReceiver}<br>
 * The class that is interested in processing a headset event must
 * implement this interface, and the object created with that class is
 * registered with the application. When the event occurs, that object's
 * appropriate method is invoked.
 * ==================================================================
 * <p>
 */
public interface HeadsetListener {

    /**
     * Called when the headset is unplugged.
     */
    public abstract void onHeadsetUnplugged();

    /**
     * Called when the headset is just plugged in.
     */
    public abstract void onHeadsetPlugged();
}
