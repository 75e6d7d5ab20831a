package app.logs;

import org.jetbrains.annotations.Nullable;

import logfilter.FileLogger;

public final class LogSender {
    public static final void send(@Nullable String text) {
        try {
            LogEntry entry = new LogEntry(text);
            // Entries lacking a message or timestamp are dropped without being written. Any
            // exception is swallowed too.
            if (entry.message == null || entry.timestamp == null) {
                return;
            }
            FileLogger.writeFile(entry.fileName, entry.toString());
        } catch (Exception exception) {}
    }
}
