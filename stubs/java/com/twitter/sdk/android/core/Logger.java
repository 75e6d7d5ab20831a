// Stand-in for Twitter Kit (twitter-core is not served): its log level check, as android.util.Log.
package com.twitter.sdk.android.core;

import android.util.Log;

public class Logger {
    public boolean isLoggable(int priority) {
        return Log.isLoggable("Twitter", priority);
    }
}
