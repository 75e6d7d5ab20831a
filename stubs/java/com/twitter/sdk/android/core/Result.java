// Stand-in for Twitter Kit (twitter-core is not served): no Twitter client on this device.
package com.twitter.sdk.android.core;

public class Result<T> {
    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
