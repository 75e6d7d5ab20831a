/*
 * Forwards the codec's error log calls to Logger2, with or without a throwable, and drops debug
 * messages.
 */
package app.media;

import com.cyrotia.mtg.codec.IDaLogger;

import logging.Logger2;

public class LogAdapter implements IDaLogger {
    @Override
    public void e(String tag, String msg) {
        Logger2.error(tag, msg);
    }

    /**
     * Debug messages are discarded.
     */
    @Override
    public void d(String tag, String msg) {

    }

    @Override
    public void e(String tag, String msg, Throwable e) {
        Logger2.error(tag, msg, e);
    }
}
