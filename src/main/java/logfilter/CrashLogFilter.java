/*
 * FilenameFilter accepting names that start with any of three log prefixes and end in digits and
 * json.
 */
package logfilter;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.regex.Pattern;

/** Filter for crash, shield and thread check logs. */
public final class CrashLogFilter implements FilenameFilter {
    public static final CrashLogFilter INSTANCE = new CrashLogFilter();

    /**
     * Ignores dir; the alternation allows each prefix, e.g. shield_log_7.json passes, while
     * crash_log_7.txt and crash_log_.json fail.
     */
    public boolean accept(File dir, String name) {
        boolean accepted = false;
        String format = String.format("^(%s|%s|%s)[0-9]+.json$", Arrays.copyOf(new Object[]{"crash_log_", "shield_log_", "thread_check_log_"}, 3));
        Pattern pattern = Pattern.compile(format);
        if (pattern.matcher(name).matches()) {
            accepted = true;
        }
        return accepted;
    }
}
