// Stand-in for the store's in-app update (Play Core 1.x is not served): answers "no update".
package com.google.android.play.core.install.model;

public class UpdateAvailability {
    public static final int UPDATE_NOT_AVAILABLE = 1;
    public static final int UPDATE_AVAILABLE = 2;
}
