package app.logs;

import a5.a0_2;

import com.facebook.GraphRequest;

import java.util.ArrayList;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import logfilter.FileLogger;

public final class LogDeleteCallback implements GraphRequest.b_2 {

    public final ArrayList files;

    /**
     * Deletes the log files of the sent entries once the server reports success.
     */
    @Override
    public void b(@NotNull a0_2 response) {
        try {
            // Files are deleted only when there is no error and the JSON reports success true.
            // Otherwise every file is kept.
            if (response.e == null) {
                JSONObject json = response.a;
                // A missing or non-boolean "success" throws JSONException, which is swallowed, so
                // nothing is deleted.
                if (json != null && json.getBoolean("success")) {
                    Iterator iterator = files.iterator();
                    while (iterator.hasNext()) {
                        FileLogger.deleteFile(((LogEntry) iterator.next()).fileName);
                    }
                }
            }
        } catch (JSONException e) {
        }
    }

    public LogDeleteCallback(ArrayList files) {
        this.files = files;
    }
}
