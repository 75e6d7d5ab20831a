/*
 * Accepts file names made of "error_log_", at least one digit, then "json", through one shared
 * filter instance; the directory is not consulted.
 */
package app.logs;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

public final class ErrorLogFilter implements FilenameFilter {

    public static final ErrorLogFilter instance = new ErrorLogFilter();

    @Override
    public boolean accept(File dir, String name) {
        // The pattern is rebuilt and compiled on every call, so "error_log_42.json" matches but
        // "error_log_.json" does not.
        String pattern = String.format("^%s[0-9]+.json$", new Object[]{"error_log_"});
        return Pattern.compile(pattern).matcher(name).matches();
    }
}
