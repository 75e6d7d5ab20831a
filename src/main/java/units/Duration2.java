/*
 * Immutable count of seconds that converts to milliseconds. of and ofSeconds build the same value.
 */
package units;

import java.util.concurrent.TimeUnit;

/**
 * A duration counted in seconds.
 */
public class Duration2 {
    public final long seconds;

    public Duration2(long seconds) {
        this.seconds = seconds;
    }

    public static Duration2 of(long seconds) {
        return new Duration2(seconds);
    }

    public static Duration2 ofSeconds(long seconds) {
        return new Duration2(seconds);
    }

    public long toMilliseconds() {
        // TimeUnit saturates instead of overflowing: 3 seconds gives 3000, and out-of-range values
        // clamp to Long.MAX_VALUE or Long.MIN_VALUE.
        return TimeUnit.SECONDS.toMillis(seconds);
    }
}
