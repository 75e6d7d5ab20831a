/*
 * FilenameFilter accepting names of the analysis_log_ prefix, one or more digits and a json
 * ending.
 */
package logfilter;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.regex.Pattern;

/** Filter for analysis logs. */
public final class AnalysisLogFilter implements FilenameFilter {
    public static final AnalysisLogFilter INSTANCE = new AnalysisLogFilter();

    /**
     * Ignores dir; matches() needs the whole name to fit, e.g. analysis_log_42.json passes,
     * analysis_log_.json fails.
     */
    public boolean accept(File dir, String name) {
        boolean accepted = false;
        String format = String.format("^%s[0-9]+.json$", Arrays.copyOf(new Object[]{"analysis_log_"}, 1));
        Pattern pattern = Pattern.compile(format);
        if (pattern.matcher(name).matches()) {
            accepted = true;
        }
        return accepted;
    }
}
