// Stand-in for Twitter Kit (twitter-core is not served): no Twitter client on this device.
package com.twitter.sdk.android.core;

public abstract class Callback<T> {
    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
