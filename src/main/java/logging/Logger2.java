/*
 * Sends every logging call through one static print method, together with an Android priority and
 * a short level word. Several methods are aliases with the same priority and level. enabled gates
 * both output and storage; storeLogs additionally adds a one-line text form to storedLogs. printer
 * can be replaced to redirect all output.
 */
package logging;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's one logging facade. While enabled, each call goes through the printer to
 * android.util.Log; with storeLogs set, it is also kept in storedLogs.
 */
public class Logger2 {

    public static boolean enabled = true;
    public static boolean storeLogs = false;
    /**
     * Every call goes through this printer, so replacing it changes all output at once.
     */
    public static DefaultPrinter printer = new DefaultPrinter();
    /**
     * storeLog adds entries while holding this list's lock.
     */
    public static final List<String> storedLogs = new ArrayList<>();

    public static class DefaultPrinter {
        public void print(int priority, String tag, String msg, Throwable t) {
            // When a throwable is given, its stack trace follows the message on a new line;
            // otherwise the message is printed as is.
            Log.println(priority, tag, t == null ? msg : msg + '\n' + Log.getStackTraceString(t));
        }
    }

    /**
     * Storage only happens when printing does, so with enabled false nothing is stored even if
     * storeLogs is set.
     */
    static void print(int priority, String level, String tag, String msg, Throwable t) {
        if (enabled) {
            printer.print(priority, tag, msg, t);
            if (storeLogs) {
                storeLog(level, tag, msg, t);
            }
        }
    }

    public static void storeLog(String level, String tag, String msg, Throwable t) {
        synchronized (storedLogs) {
            // storeLog("warn", "Map", "slow", null) stores "warn/Map: slow"; a throwable appends a
            // space and its toString, not its stack trace.
            storedLogs.add(level + "/" + tag + ": " + msg + (t == null ? "" : " " + t));
        }
    }

    public static void error(String tag, String msg) {
        print(Log.ERROR, "error", tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable t) {
        print(Log.ERROR, "error", tag, msg, t);
    }

    /**
     * Behaves the same as error with a throwable.
     */
    public static void logException(String tag, String msg, Throwable t) {
        print(Log.ERROR, "error", tag, msg, t);
    }

    /**
     * Behaves the same as error without a throwable.
     */
    public static void logError(String tag, String msg) {
        print(Log.ERROR, "error", tag, msg, null);
    }

    public static void logError(String tag, String msg, Throwable t) {
        print(Log.ERROR, "error", tag, msg, t);
    }

    public static void warn(String tag, String msg) {
        print(Log.WARN, "warn", tag, msg, null);
    }

    /**
     * Behaves the same as warn.
     */
    public static void warning(String tag, String msg) {
        print(Log.WARN, "warn", tag, msg, null);
    }

    public static void log(String tag, String msg) {
        print(Log.INFO, "info", tag, msg, null);
    }

    /**
     * Behaves the same as log, at info priority.
     */
    public static void userMessage(String tag, String msg) {
        print(Log.INFO, "info", tag, msg, null);
    }

    public static void debug(String tag, String msg) {
        print(Log.DEBUG, "debug", tag, msg, null);
    }
}
