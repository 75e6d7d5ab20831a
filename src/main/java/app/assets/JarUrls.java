/*
 * Converts zip-protocol URLs that point inside a .jar into equivalent jar:file URLs and returns
 * every other URL unchanged.
 */
package app.assets;

import java.net.MalformedURLException;
import java.net.URL;

public class JarUrls {
    // zip:file.jar!/resource -> jar:file:file.jar!/resource
    public static URL resolveJarUrl(URL resourceUrl) throws MalformedURLException {
        if ("zip".equals(resourceUrl.getProtocol()) && resourceUrl.getPath().contains(".jar!/")) {
            String file = resourceUrl.getFile();
            // Forces an absolute file path, so 'app.jar!/x' becomes 'jar:file:/app.jar!/x'.
            if (!file.startsWith("/")) {
                file = "/" + file;
            }
            return new URL("jar:file:" + file);
        }
        return resourceUrl;
    }
}
