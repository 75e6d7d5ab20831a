/*
 * Static helpers that turn an HttpRequest into key parts: the lowercased method with a "-requests"
 * suffix, the URI path, or the URI without its query. Each key is built by KeyBuilder under the
 * HttpClient class name.
 */
package app.http;

import java.net.URI;
import java.net.URISyntaxException;

import keys.KeyBuilder;

import org.apache.http.HttpRequest;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestWrapper;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URIBuilder;

public class RequestKeys {

    public static final int DEFAULT_VALUE = 0;

    public static String pathKey(String appKey, HttpRequest r) {
        return KeyBuilder.build(HttpClient.class.getName(), new String[] {appKey, new URIBuilder(uriOf(r)).getPath(), methodKey(r)});
    }

    public static String keyWithoutQuery(String appKey, HttpRequest r) {
        try {
            return KeyBuilder.build(HttpClient.class.getName(), new String[] {appKey, new URIBuilder(uriOf(r)).removeQuery().build().toString(), methodKey(r)});
        } catch (URISyntaxException e) { throw new IllegalArgumentException(e); }
    }

    /**
     * "POST" becomes "post-requests".
     */
    public static String methodKey(HttpRequest r) {
        return r.getRequestLine().getMethod().toLowerCase() + "-requests";
    }

    /**
     * Wrappers are unwrapped recursively down to the original request; a plain request's line URI
     * goes through URI.create, which throws IllegalArgumentException on malformed text.
     */
    public static URI uriOf(HttpRequest r) {
        if (r instanceof HttpRequestWrapper) {
            return uriOf(((HttpRequestWrapper)r).getOriginal());
        } else {
            return (r instanceof HttpUriRequest)
                    ? ((HttpUriRequest)r).getURI()
                    : URI.create(r.getRequestLine().getUri());
        }
    }

}
