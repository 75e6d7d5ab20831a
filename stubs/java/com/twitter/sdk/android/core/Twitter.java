// Stand-in for Twitter Kit (twitter-core is not served): no Twitter client on this device.
package com.twitter.sdk.android.core;

public class Twitter {
    private static final Logger logger = new Logger();

    public static void initialize(TwitterConfig config) {
    }

    public static Logger getLogger() {
        return logger;
    }
}
