/*
 * Static formatters for durations and sizes. The private constructor throws, so the class cannot
 * be instantiated, even by reflection.
 */
package com.stfalcon.chatkit.sample.utils;

import java.text.CharacterIterator;
import java.text.SimpleDateFormat;
import java.text.StringCharacterIterator;
import java.util.Date;
import java.util.TimeZone;

/**
 * Used for formatting data
 */

public final class FormatUtils {

    private FormatUtils() {
        throw new AssertionError();
    }

    /**
     * Treats the seconds as a time after the epoch and formats it in GMT, so no zone offset shifts
     * it: 125 gives "02:05" and 3725 gives "01:02:05".
     */
    public static String getDurationString(int durationSec) {
        Date date = new Date(durationSec * 1000);
        SimpleDateFormat formatter;
        if (durationSec >= 3600)
            formatter = new SimpleDateFormat("HH:mm:ss");
        else
            formatter = new SimpleDateFormat("mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        return formatter.format(date);
    }

    public static String getSizeStringInMb(int sizeKb) {
        long sizeBytes = sizeKb * 1024L;
        return humanReadableByteCountSI(sizeBytes);
    }

    private static String humanReadableByteCountSI(long bytes) {
        if (-1000 < bytes && bytes < 1000) {
            return bytes + " B";
        }
        CharacterIterator ci = new StringCharacterIterator("kMGTPE");
        // Divides by 1000 and moves to the next unit letter while the value would round to 1000.0
        // at one decimal. For example, 1500 kB is 1536000 bytes; one step gives 1536 and 'M',
        // printed as "1.5 MB".
        while (bytes <= -999_950 || bytes >= 999_950) {
            bytes /= 1000;
            ci.next();
        }
        return String.format("%.1f %cB", bytes / 1000.0, ci.current());
    }
}
