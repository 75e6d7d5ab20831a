/*
 * Runs every request of one HttpJob in sequence over HttpURLConnection and follows redirects
 * itself. For each RequestItem it builds the URL (GET map data becomes query parameters), sets
 * headers, cookies and an optional bearer token, and writes a JSON, form-encoded or zip body for a
 * POST. It then hands the response stream to job.parseResponse, gathers headers and cookies, and
 * loops again as a GET if a Location header came back. Progress goes to the job's Handler through
 * setState: START once, then OKPART or ERRPART per item. A job runs only from state NEW, and the
 * optional CookieManager is shared across items and redirects.
 */
package app.database;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class HttpWorker implements Runnable {

    public HttpJob job;
    /**
     * Optional; when set, its cookies are sent with each request and Set-Cookie values are stored
     * in it, so cookies carry over between items and redirect hops.
     */
    public CookieManager cookies = null;

    public HttpWorker(HttpJob job) {
        this.job = job;
    }

    private void log(String s) {
        Log.d("HTTPWorker", s);
    }

    private void logError(String s, Throwable e) {
        Log.e("HTTPWorker", s, e);
    }

    private static boolean sameOrigin(URL a, URL b) {
        return a.getProtocol().equalsIgnoreCase(b.getProtocol())
                && a.getHost().equalsIgnoreCase(b.getHost())
                && (a.getPort() == -1 ? a.getDefaultPort() : a.getPort()) == (b.getPort() == -1 ? b.getDefaultPort() : b.getPort());
    }

    public void run() {
        log("run(): " + job.state + ", " + job.getRequests().size());
        Thread.currentThread();

        // Only a NEW job runs; the START state set next makes a second call return here.
        if (job.state != HttpJob.JobState.NEW)
            return;

        job.setState(HttpJob.JobState.START, null);
        InputStream is = null;
        HttpURLConnection con = null;

        // An empty job finishes at once with OKLOCAL and opens no connection.
        if (job.getRequests().size() == 0) {
            job.setState(HttpJob.JobState.OKLOCAL, null);
            return;
        }

        log("RQ size : " + job.getRequests().size());

        for (RequestItem rq : job.getRequests()) {

            try {
                rq.resultData = null;
                // Starts as a failure and becomes OKPART once any hop's parseResponse returns
                // true; later hops do not reset it.
                HttpJob.JobState result = HttpJob.JobState.ERRPART;
                con = null;
                // the current request changes while following redirects
                RequestItem current = rq;
                // The first URL of this item; the token check below compares each redirect target
                // against it.
                URL origin = null;
                while (current != null) {

                    String url = current.url;
                    HttpWorker.HttpMethod method = job.method;
                    // Any hop after the first is sent as GET, whatever the job's method.
                    if (current.getRedirects().size() > 0)
                        method = HttpMethod.GET;

                    if (method == HttpMethod.GET && current.postData != null && current.getRedirects().size() == 0) {
                        try {
                            Map<String, String> postData = (Map<String, String>) current.postData;
                            if (postData.size() > 0) {
                                // data in map interpret as GET parameters, add them to URL
                                StringBuffer urlParams = new StringBuffer();
                                for (String key : postData.keySet()) {
                                    if (urlParams.length() > 0)
                                        urlParams.append("&");
                                    urlParams.append(key);
                                    urlParams.append("=");
                                    urlParams.append(URLEncoder.encode(postData.get(key), "UTF-8"));
                                }
                                String prefix = url.contains("?") ? "&" : "?";
                                url = url + prefix + urlParams.toString();
                            }
                        } catch (Exception e) {
                            // Any failure while building the parameters, such as a null value, is
                            // only logged, and the URL is used without them.
                            logError("er> " + e.getMessage(), e);
                        }
                    }

                    if (url.contains("?&")) {
                        url = url.replace("?&", "?");
                    }

                    URL u = new URL(url);
                    if (origin == null) origin = u;
                    con = (HttpURLConnection) u.openConnection();

                    con.setRequestMethod(method.name());

                    log(" reqUrl=" + url);
                    log(" reqContent=" + job.contentType);

                    if (method == HttpMethod.POST) {
                        // The default is stored on the job itself, so later requests of the same
                        // job and their redirect hops also send this Content-Type.
                        if (job.contentType == null) {
                            job.contentType = "application/json; charset=UTF-8";
                        }
                    }
                    if (job.contentType != null) {
                        con.setRequestProperty("Content-Type", job.contentType);
                    }

                    if ((cookies != null) && (cookies.getCookieStore().getCookies().size() > 0)) {
                        // Each stored cookie is rendered by HttpCookie.toString and joined with ";
                        // " into a single Cookie header.
                        String cookieString = TextUtils.join("; ", cookies.getCookieStore().getCookies());
                        log(" reqCookies=" + cookieString);
                        con.setRequestProperty("Cookie", cookieString);
                    }


                    // 0 lets the platform choose the chunk length; only a POST sends a body.
                    if (method == HttpMethod.POST) con.setChunkedStreamingMode(0);

                    // Both limits are 30 seconds, one for connecting and one for each read.
                    con.setReadTimeout(30000);
                    con.setConnectTimeout(30000);

                    // Redirects are handled by the loop instead, so it can switch to GET, carry
                    // headers and cookies across hops and check the origin before sending the
                    // token.
                    con.setInstanceFollowRedirects(false);

                    con.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/61.0.3163.100 Safari/537.36 OPR/48.0.2685.39");
                    con.setRequestProperty("Accept-Language", "en-US, en;q=0.8");
                    con.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8");
                    con.setRequestProperty("Host", "" + u.getHost());
                    con.setRequestProperty("Connection", "keep-alive");

                    // The bearer token goes out only while the hop stays on the first URL's
                    // protocol, host and port, so a redirect to another host gets no Authorization
                    // header.
                    if (job.token != null && sameOrigin(u, origin)) {
                        con.setRequestProperty("Authorization", "Bearer " + job.token);
                    }

                    if (method == HttpMethod.POST) {
                        // A POST without postData sends no body.
                        if (current.postData != null) {
                            String dataToSend = "";

                            // The body format follows job.contentType; any other type,
                            // application/octet-stream included, encodes the post data as an empty
                            // string.
                            if ("application/json; charset=UTF-8".equals(job.contentType)) {
                                Gson g = ObjectDbHelper.acquireGson();
                                // The Gson instance is handed back in finally, so it returns to
                                // ObjectDbHelper even when serialisation throws.
                                try {
                                    dataToSend = g.toJson(current.postData);
                                } finally {
                                    ObjectDbHelper.releaseGson(g);
                                }
                            } else if ("application/x-www-form-urlencoded".equals(job.contentType)) {
                                Map<String, Object> params = (Map<String, Object>) current.postData;

                                StringBuilder postData1 = new StringBuilder();
                                // Keys and values are both URL-encoded, and values go through
                                // String.valueOf, so {a: "x y", n: 5} gives a=x+y&n=5 in the map's
                                // iteration order.
                                for (Map.Entry<String, Object> param : params.entrySet()) {
                                    if (postData1.length() != 0)
                                        postData1.append('&');
                                    postData1.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                                    postData1.append('=');
                                    postData1.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                                }
                                dataToSend = postData1.toString();
                            } else {
                                dataToSend = "";
                            }

                            log("dataToSend " + dataToSend);
                            byte[] postDataBytes = dataToSend.getBytes("UTF-8");

                            // Non-zip bodies declare their byte length; e.g. the JSON {"a":1} is
                            // sent with Content-Length 7.
                            if (!job.contentType.equals("application/octet-stream")) {
                                con.addRequestProperty("Content-Length", String.valueOf(postDataBytes.length));
                                con.setDoOutput(true);
                                OutputStream os = con.getOutputStream();
                                os.write(postDataBytes);
                                os.flush();

                            } else {
                                // binary content: post data and attachments are sent as zip entries
                                con.setDoOutput(true);
                                ZipOutputStream postDataZipStream = new ZipOutputStream(con.getOutputStream());
                                // The post data is the first entry, named postData; with
                                // octet-stream it is empty, so the attachments carry the payload.
                                postDataZipStream.putNextEntry(new ZipEntry("postData"));
                                postDataZipStream.write(postDataBytes);
                                postDataZipStream.closeEntry();
                                postDataZipStream.flush();
                                if (current.attachments != null && current.attachments.size() > 0) {
                                    // One 16 KiB buffer is reused to copy every attachment.
                                    byte[] buffer = new byte[16384];
                                    for (Attachment att : current.attachments) {
                                        // File is matched by exact runtime class, streams by
                                        // instanceof; any other type is only logged and skipped.
                                        if (att.attachment.getClass() == File.class) {

                                            File theFile = (File) att.attachment;
                                            FileInputStream fi = new FileInputStream(theFile);
                                            // The file stream is closed in finally even if writing
                                            // the entry fails; the entry is named after the file's
                                            // name without its path.
                                            try {
                                                ZipEntry theFileEntry = new ZipEntry(theFile.getName());
                                                postDataZipStream.putNextEntry(theFileEntry);
                                                int len = 0;
                                                while ((len = fi.read(buffer)) > 0) {
                                                    postDataZipStream.write(buffer, 0, len);
                                                }
                                                postDataZipStream.closeEntry();
                                            } finally {
                                                fi.close();
                                            }

                                        } else if (att.attachment instanceof InputStream) {
                                            InputStream fi = (InputStream) att.attachment;
                                            // A stream is stored under att.name and closed by this
                                            // worker once it has been fully copied.
                                            ZipEntry fileEntry = new ZipEntry(att.name);
                                            postDataZipStream.putNextEntry(fileEntry);

                                            int len = 0;
                                            while ((len = fi.read(buffer)) > 0) {
                                                postDataZipStream.write(buffer, 0, len);
                                            }
                                            postDataZipStream.closeEntry();
                                            fi.close();
                                        } else {
                                            log("TODO(else): attachment.getAttachment().getClass()=" + att.attachment.getClass());
                                        }
                                        postDataZipStream.flush();
                                    }
                                }
                                // finish completes the zip without closing the connection's output
                                // stream.
                                postDataZipStream.finish();
                            }
                        }
                    }

                    log(" ResponseCode = " + con.getResponseCode());
                    con.getResponseCode();
                    is = con.getInputStream();
                    // getInputStream throws for status 400 and above, which ends this item in the
                    // catch with ERRPART; redirect responses are read normally, so parseResponse
                    // also sees the body of each 3xx hop.
                    if (job.parseResponse(current, is))
                        result = HttpJob.JobState.OKPART;

                    // On the first hop headers and cookies start empty; on later hops they
                    // continue from those saved on the item, so values from every hop accumulate
                    // under each header name.
                    Map<String, List<String>> nh = new HashMap<>();
                    List<HttpCookie> cookies2 = new ArrayList<HttpCookie>();
                    if (current.getRedirects().size() != 0) {
                        nh = current.headers;
                        cookies2 = current.cookies;
                    }

                    String location = null;
                    log("RESP header START ---");
                    // Appends each header's values to nh. Every cookie parsed from a Set-Cookie
                    // value goes into cookies2, but only the first one parsed from each value
                    // enters the shared store. When several Location values arrive, the last one
                    // wins.
                    for (Map.Entry<String, List<String>> h : con.getHeaderFields().entrySet()) {
                        List<String> headerVals = nh.get(h.getKey());
                        if (headerVals == null) {
                            headerVals = new ArrayList<String>();
                        }
                        boolean cookie = "Set-Cookie".equalsIgnoreCase(h.getKey());
                        boolean loc = "Location".equalsIgnoreCase(h.getKey());
                        for (String s : h.getValue()) {
                            headerVals.add(s);
                            if (cookie) {
                                List<HttpCookie> headerCookies = HttpCookie.parse(s);
                                if ((headerCookies != null) && (headerCookies.size() > 0)) {
                                    cookies2.addAll(headerCookies);
                                    if (cookies != null) {
                                        log("RESP cookie: " + headerCookies.get(0));
                                        cookies.getCookieStore().add(null, headerCookies.get(0));
                                    }
                                }
                            }
                            if (loc) {
                                location = s;
                            }
                        }
                        log("RESP header> " + h.getKey() + " : " + headerVals);
                        nh.put(h.getKey(), headerVals);
                    }
                    log("RESP header END ---");

                    log("new redirect url:" + location + " , number of redirect locations already in the list = " + current.getRedirects().size());
                    // No Location header ends the loop; otherwise the same item object is reused,
                    // so rq itself takes the new URL, headers and cookies.
                    current = location == null ? null : current;

                    // The check runs before the new location is recorded, so at most 11 redirects
                    // are followed: with 10 recorded an 11th is still added, and the next
                    // Location, arriving with 11 recorded, stops the loop.
                    if (current != null && current.getRedirects().size() > 10) {
                        Log.w("HTTPWorker", "redirect: TOO MANY (>10): " + current.getRedirects().size());
                        current = null;
                    }

                    if (current != null) {
                        current.url = location;
                    }

                    if (current != null)
                        current.getRedirects().add(location);

                    if (current != null) {
                        current.headers = nh;
                        current.cookies = cookies2;
                    }

                    // Each hop's connection is closed before the next one is opened.
                    con.disconnect();
                }

                // One message per item reports OKPART or ERRPART; once the last item is done, no
                // overall state is sent.
                job.setState(result, rq);
                con = null;

            } catch (Exception e) {
                // A failure in any hop marks this item ERRPART, and the loop moves on to the next
                // item.
                job.setState(HttpJob.JobState.ERRPART, rq);
                try {
                    // If con is still null because the failure came before a connection was
                    // opened, the resulting exception is caught and logged here.
                    con.disconnect();
                } catch (Exception e1) {
                    logError("Exception on try disconnect: " + e1.getMessage(), e1);
                    e1.printStackTrace();
                }
                logError("Exception!!! " + e.getMessage(), e);
                e.printStackTrace();
                con = null;
            }

        }

    }

    /**
     * The constant's name is passed to setRequestMethod, so it must match an HTTP method token.
     */
    public enum HttpMethod {GET, POST}

}
