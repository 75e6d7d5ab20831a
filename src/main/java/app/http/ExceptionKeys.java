package app.http;

import keys.KeyBuilder;

import org.apache.http.client.HttpClient;

/**
 * Key of a failed client request: the client's name, the prefix and the exception's simple name.
 */
public final class ExceptionKeys {
    public static String exceptionKey(String prefix, Exception e) {
        return KeyBuilder.build(HttpClient.class.getName(), prefix, e.getClass().getSimpleName());
    }
}
