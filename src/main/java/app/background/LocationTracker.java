/*
 * Lazily creates one shared LocationTracker, but only once UserDb.getInstance returns non-null for
 * the application; until then getInstance keeps returning null and retries on the next call.
 */
package app.background;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.couch.UserDb;

import java.util.Timer;

public class LocationTracker {

    public static LocationTracker instance;
    public Timer timer;

    public static synchronized LocationTracker getInstance() {
        if(instance == null) {
            UserDb userDb = UserDb.getInstance(AGApplication.instance);
            if(userDb != null) {
                instance = new LocationTracker();
            }
        }
        return instance;
    }
}
