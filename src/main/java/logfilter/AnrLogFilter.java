/*
 * FilenameFilter accepting names of the anr_log_ prefix, one or more digits and a json ending.
 */
package logfilter;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.regex.Pattern;

/** Filter for ANR logs. */
public final class AnrLogFilter implements FilenameFilter {
    public static final AnrLogFilter INSTANCE = new AnrLogFilter();

    /**
     * Ignores dir; matches() needs the whole name to fit, e.g. anr_log_7.json passes,
     * anr_log_.json fails.
     */
    public boolean accept(File dir, String name) {
        boolean accepted = false;
        String format = String.format("^%s[0-9]+.json$", Arrays.copyOf(new Object[]{"anr_log_"}, 1));
        Pattern pattern = Pattern.compile(format);
        if (pattern.matcher(name).matches()) {
            accepted = true;
        }
        return accepted;
    }
}
