/*
 * Handles the server's reply to a request that sent error reports, calling clear on each report
 * only when the reply succeeded.
 */
package app.logs;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.internal.instrument.errorreport.ErrorReportData;

import java.util.ArrayList;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public final class LogDeleteCallback implements GraphRequest.Callback {

    /**
     * The reports that went out in the request, held as passed in.
     */
    public final ArrayList files;

    /**
     * Deletes the log files of the sent entries once the server reports success.
     */
    @Override
    public void onCompleted(@NotNull GraphResponse response) {
        try {
            if (response.getError() == null) {
                JSONObject json = response.getJSONObject();
                // A missing or non-boolean "success" value throws JSONException, which is
                // swallowed, so the reports are left as they were.
                if (json != null && json.getBoolean("success")) {
                    Iterator iterator = files.iterator();
                    while (iterator.hasNext()) {
                        ((ErrorReportData) iterator.next()).clear();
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
