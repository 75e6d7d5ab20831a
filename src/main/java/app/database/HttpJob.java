/*
 * Holds the shared state of one batch of HTTP requests that an HttpWorker runs: the request list,
 * method, content type, bearer token and the current JobState. Each state change is stored and
 * posted to the given Handler as a message whose what is the job's code, arg1 the state id and obj
 * the affected RequestItem. Subclasses supply parseResponse, which reads each response body and
 * reports whether it succeeded.
 */
package app.database;

import android.os.Handler;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Objects;

public abstract class HttpJob {
    public static int instanceCount = 0;

    public RequestList requests;
    public final Handler handler;
    public final int what;
    public HttpWorker.HttpMethod method;
    public String contentType = null;

    public String token;

    public enum JobState {NEW(1), START(2), WAIT(3), OKPART(4), OKLOCAL(5), OKREMOTE(6), ERRPART(7), ERRLOCAL(8), ERRREMOTE(9);
        public final int id;

        JobState(int id) {
            this.id = id;
        }
    }

    public JobState state = JobState.NEW;

    public void setState(JobState state, RequestItem item) {
        Log.d(HttpJob.class.getSimpleName(), "setState : " + state + " , " + item);
        this.state = state;
        handler.obtainMessage(what, state.id, 0, item).sendToTarget();
    }

    public HttpJob(Handler handler, int what) {
        instanceCount++;
        this.handler = handler;
        this.what = what;
    }

    public RequestList getRequests() {
        // The list is created on first use, so callers never see a null list.
        if (requests == null) {
            requests = new RequestList();
        }
        return requests;
    }

    /**
     * Rejects a null item on add by throwing NullPointerException before the list changes.
     */
    public class RequestList extends ArrayList<RequestItem> {
        @Override
        public boolean add(RequestItem item) {
            Objects.requireNonNull(item);
            return super.add(item);
        }
    }

    public abstract boolean parseResponse(RequestItem r, InputStream is);
}
