package app.database;

import com.cyrotia.model.DataBox;
import com.cyrotia.mtg.model.misc.WebResp;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One request of an HttpJob: what HttpWorker sends and what the job's reader fills in.
 */
public class RequestItem {

    public String url;
    /** Sent by HttpWorker: JSON or form body for POST, URL parameters for GET. */
    public Object postData;
    public List<Attachment> attachments;
    /** The ObjRq of a /rest/ds request. */
    public Object objRequest;

    public Map<String, List<String>> headers;
    public List<HttpCookie> cookies;
    private final List<String> redirects = new ArrayList<>();

    public Object resultData;
    /** Raw reply text (RawBodyReader). */
    public String body;
    /** Parsed reply (SyncResponseReader). */
    public WebResp webResp;
    public DataBox dataBox;

    /** The job this request belongs to, for RequestManager.send. */
    public HttpJob job;

    public List<String> getRedirects() {
        return redirects;
    }
}
