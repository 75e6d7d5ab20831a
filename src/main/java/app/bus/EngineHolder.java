/*
 * Keeps one process-wide EngineListener that other code sets and reads; the holder itself is
 * created lazily on the first getInstance call.
 */
package app.bus;

public class EngineHolder {

    public static EngineHolder instance;
    public EngineListener engine;

    /**
     * Checks again inside the class lock, so two threads racing on the first call do not both
     * construct a holder.
     */
    public static EngineHolder getInstance() {
        if (instance == null) {
            synchronized (EngineHolder.class) {
                if (instance == null) {
                    instance = new EngineHolder();
                }
            }
        }
        return instance;
    }

    public EngineListener getEngine() {
        return engine;
    }

    public void setEngine(EngineListener engine) {
        this.engine = engine;
    }

    public interface EngineListener {
        void onCommand(String command);
    }
}
