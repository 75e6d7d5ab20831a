/*
 * Builds an error report from text and saves it only if it reports itself valid, swallowing any
 * exception.
 */
package app.logs;

import org.jetbrains.annotations.Nullable;

import com.facebook.internal.instrument.errorreport.ErrorReportData;

public final class LogSender {
    public static final void send(@Nullable String text) {
        try {
            ErrorReportData entry = new ErrorReportData(text);
            if (!entry.isValid()) {
                return;
            }
            entry.save();
        } catch (Exception exception) {}
    }
}
