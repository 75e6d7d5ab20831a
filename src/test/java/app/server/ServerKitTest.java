/*
 * Integration tests that start an embedded Jetty server on a free port and call it with
 * HttpURLConnection. The server uses a connector from HttpConnectorFactory and a
 * FeatureServletContextHandler filled through ServletRegistry. The tests cover AssetCache serving
 * files from a folder and from the classpath, HttpMethodFilter rejecting TRACE, and the registry's
 * warning when a name is reused. Each server is stopped in finally, so a failed assertion still
 * frees its port.
 */
package app.server;

import static org.junit.Assert.assertEquals;

import app.assets.AssetCache;
import app.server.jetty.FeatureServletContextHandler;
import app.server.jetty.HttpConnectorFactory;
import app.servlet.ServletRegistry;
import app.web.HttpMethodFilter;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;
import com.google.common.cache.CacheBuilderSpec;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Map;
import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import keys.KeyBuilder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The Jetty kit: a factory-built connector, a context whose registry holds the method filter and the asset servlet. */
public class ServerKitTest {
    /**
     * Gives each test a new folder that JUnit deletes afterwards.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void serverServesCachedAssetsBehindTheMethodFilter() throws Exception {
        File dir = tmp.newFolder();
        File hello = new File(dir, "hello.txt");
        Files.write(hello.toPath(), "hi".getBytes(StandardCharsets.UTF_8));
        Server server = new Server();
        HttpConnectorFactory http = new HttpConnectorFactory();
        // Port 0 lets the connector bind any free port. getLocalPort reads the bound port once the
        // server has started.
        http.port = 0;
        ServerConnector connector = (ServerConnector) http.createConnector(server, new KeyBuilder(), "app", server.getThreadPool());
        server.addConnector(connector);
        FeatureServletContextHandler context = new FeatureServletContextHandler();
        ServletRegistry registry = new ServletRegistry(context);
        registry.addFilterClass("methods", HttpMethodFilter.class)
                .addMappingForUrlPatterns(EnumSet.of(DispatcherType.REQUEST), false, "/*");
        // AssetCache gets "index.htm" as the index name, UTF-8, a Guava cache spec of at most ten
        // entries, and a pair that maps /assets/ to the temporary folder's path.
        registry.addServlet2("assets", new AssetCache(map("/assets", "/assets"), "index.htm", StandardCharsets.UTF_8,
                CacheBuilderSpec.parse("maximumSize=10"), map("/assets/", dir.getPath()), Collections.emptyList()))
                .addMapping("/assets/*");
        server.setHandler(context);
        server.start();
        try {
            String url = "http://localhost:" + connector.getLocalPort() + "/assets/";
            // fetch joins status, content type and body, so one string checks all three.
            assertEquals("200 text/plain hi", fetch(url + "hello.txt", "GET"));
            // the cache keeps the loaded bytes once the file is gone
            hello.delete();
            assertEquals("200 text/plain hi", fetch(url + "hello.txt", "GET"));
            assertEquals(404, open(url + "missing.txt", "GET").getResponseCode());
            // TRACE is answered with 405, while an unknown file under the mapped path above gives
            // 404.
            assertEquals(405, open(url + "hello.txt", "TRACE").getResponseCode());
        } finally {
            server.stop();
        }
    }

    /** A classpath asset mapped under a resource folder is served, not answered with 404. */
    @Test
    public void serverServesAClasspathAssetUnderItsResourcePath() throws Exception {
        Server server = new Server();
        HttpConnectorFactory http = new HttpConnectorFactory();
        http.port = 0;
        ServerConnector connector = (ServerConnector) http.createConnector(server, new KeyBuilder(), "app", server.getThreadPool());
        server.addConnector(connector);
        FeatureServletContextHandler context = new FeatureServletContextHandler();
        // Maps the classpath package /org/junit to the /junit URL prefix, with no index name and
        // both lists empty. /junit/Test.class then resolves to org/junit/Test.class from the JUnit
        // jar.
        new ServletRegistry(context).addServlet2("junit", new AssetCache(map("/org/junit", "/junit"), null, StandardCharsets.UTF_8,
                CacheBuilderSpec.parse("maximumSize=10"), Collections.emptyList(), Collections.emptyList()))
                .addMapping("/junit/*");
        server.setHandler(context);
        server.start();
        try {
            assertEquals(200, open("http://localhost:" + connector.getLocalPort() + "/junit/Test.class", "GET").getResponseCode());
        } finally {
            server.stop();
        }
    }

    @Test
    public void registryWarnsOnARepeatedName() {
        ListAppender<ILoggingEvent> log = new ListAppender<>();
        // Collects logback events from the registry's logger in memory.
        log.start();
        ((Logger) ServletRegistry.log).addAppender(log);
        ServletRegistry registry = new ServletRegistry(new FeatureServletContextHandler());
        registry.addServlet2("page", new HttpServlet() { });
        // A filter under the same name does not count as a repeat; only the second servlet named
        // "page" yields the single warning.
        registry.addFilterClass("page", HttpMethodFilter.class);
        registry.addServlet2("page", new HttpServlet() { });
        assertEquals(1, log.list.size());
        assertEquals("Overriding the existing servlet registered with the name: page", log.list.get(0).getFormattedMessage());
    }

    /**
     * One-entry iterable of map entries, the form the AssetCache constructor takes.
     */
    private static Iterable<Map.Entry<String, String>> map(String key, String value) {
        return Collections.singletonMap(key, value).entrySet();
    }

    private static HttpURLConnection open(String url, String method) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        return connection;
    }

    private static String fetch(String url, String method) throws Exception {
        HttpURLConnection connection = open(url, method);
        // getInputStream throws IOException for 4xx and 5xx statuses, so fetch only suits
        // successful requests. The error checks use open and read only the code.
        return connection.getResponseCode() + " " + connection.getContentType() + " "
                + new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
