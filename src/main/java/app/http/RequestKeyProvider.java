/*
 * Contract for turning an app key plus a request or exception into a metric key.
 */
package app.http;

import org.apache.http.HttpRequest;

public interface RequestKeyProvider {

    String exceptionKey(String appKey, Exception e);

    String requestKey(String appKey, HttpRequest r);

}
