/*
 * Loading this class calls the application's getInstance and reads its static context's package
 * name.
 */
package app.prefs;

import com.cyrotia.audioguide.AGApplication;

public class AppBootstrap {
    public static final int STATE_NONE = 0;

    static {
        AGApplication.getInstance();
        AGApplication.context.getPackageName();
    }
}
