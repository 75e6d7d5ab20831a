/*
 * Turns bound configuration fields into a Jetty ServerConnector for plain HTTP. createConnector
 * chains the helpers. createHttpConfiguration copies header, buffer, rate and cookie settings into
 * an HttpConfiguration, and createHttpConnectionFactory adds the compliance mode and input buffer
 * size. That factory is wrapped in a LifeCycleConnectionFactory keyed by the port-based connection
 * key. createServerConnector then builds the connector with a new scheduler and a pool sized from
 * the three buffer fields. Sizes are cast to int byte counts, so values above Integer.MAX_VALUE
 * bytes wrap.
 */
package app.server.jetty;

import com.fasterxml.jackson.annotation.JsonTypeName;


import java.security.AccessController;
import java.util.Locale;
import java.util.Optional;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;
import javax.validation.valueextraction.Unwrapping;

import keys.KeyBuilder;

import units.DataSize;
import units.Duration2;

import org.eclipse.jetty.http.CookieCompliance;
import org.eclipse.jetty.http.HttpCompliance;
import org.eclipse.jetty.io.ArrayByteBufferPool;
import org.eclipse.jetty.io.ByteBufferPool;
import org.eclipse.jetty.server.ConnectionFactory;
import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.thread.ScheduledExecutorScheduler;
import org.eclipse.jetty.util.thread.Scheduler;
import org.eclipse.jetty.util.thread.ThreadPool;

/**
 * A factory for {@link ServerConnector} instances with HTTP.
 *
 * @see HttpConnectionFactory
 */
@JsonTypeName("http")
public class HttpConnectorFactory implements ConnectorFactory {
    /**
     * Port the connector listens on, and also the number placed in the connection key.
     */
    public int port = 8080;

    @NotNull
    public DataSize headerCacheSize = DataSize.ofBytes(512);

    @NotNull
    public DataSize outputBufferSize = DataSize.ofKilobytes(32);

    @NotNull
    public DataSize requestHeaderSize = DataSize.ofKilobytes(8);

    @NotNull
    public DataSize responseHeaderSize = DataSize.ofKilobytes(8);

    @NotNull
    public DataSize inputBufferSize = DataSize.ofKilobytes(8);

    @NotNull
    public Duration2 idleTimeout = Duration2.ofSeconds(30);

    /**
     * Zero is passed straight to HttpConfiguration as bytes per second, and Jetty treats zero as
     * no minimum rate.
     */
    @NotNull
    public DataSize minResponseDataRate = DataSize.ofBytes(0);

    @NotNull
    public DataSize minRequestDataRate = DataSize.ofBytes(0);

    @NotNull
    public DataSize smallBufferSize = DataSize.ofBytes(64);

    @NotNull
    public DataSize mediumBufferSize = DataSize.ofBytes(1024);

    @NotNull
    public DataSize largeBufferSize = DataSize.ofKilobytes(64);

    /**
     * For acceptors and selectors alike, an empty value is passed as -1 so Jetty picks the count,
     * and a present value must be at least 1.
     */
    @Min(value = 1, payload = Unwrapping.Unwrap.class)
    public Optional<Integer> acceptors = Optional.empty();

    @Min(value = 1, payload = Unwrapping.Unwrap.class)
    public Optional<Integer> selectors = Optional.empty();

    public boolean reuseAddress = true;

    public boolean sendDateHeader = true;

    public HttpCompliance httpCompliance = HttpCompliance.RFC7230;

    public CookieCompliance requestCookieCompliance = CookieCompliance.RFC6265;

    public CookieCompliance responseCookieCompliance = CookieCompliance.RFC6265;

    public ServerConnector createServerConnector(
            Server server,
            Scheduler scheduler,
            ByteBufferPool bufferPool,
            String name,
            ThreadPool threadPool,
            ConnectionFactory... factories) {
        final ServerConnector connector = new ServerConnector(server,
                threadPool,
                scheduler,
                bufferPool,
                acceptors.orElse(-1),
                selectors.orElse(-1),
                factories);

        connector.setPort(port);
        // A null host binds the connector to all interfaces.
        connector.setHost(null);
        connector.setInheritChannel(false);
        // Reading the field makes sure ServerDefaults is initialized.
        int defaultQueueSize = ServerDefaults.defaultAcceptQueueSize;
        // Windows hosts fall back to 200 and other hosts to 128, but only when SomaxconnReader
        // cannot read the kernel limit.
        int fallbackQueueSize = System.getProperty("os.name", "").toLowerCase(Locale.US).contains("win") ? 200 : 128;
        // The file read runs as a privileged action, so under a security manager only this code's
        // own permissions are checked.
        connector.setAcceptQueueSize(AccessController.doPrivileged(new SomaxconnReader(fallbackQueueSize)));
        connector.setReuseAddress(reuseAddress);
        // With the 30-second default this becomes 30000 milliseconds.
        connector.setIdleTimeout(idleTimeout.toMilliseconds());
        connector.setName(name);
        return connector;
    }

    /**
     * Key made from the HttpConnectionFactory class name, a null part, the port as text and
     * "connections"; port 8080 gives "8080" as the third part.
     */
    public String getConnectionKey() {
        return KeyBuilder.build(HttpConnectionFactory.class.getName(),
                null,
                Integer.toString(port),
                "connections");
    }

    public ByteBufferPool createBufferPool() {
        // Jetty reads these as minimum capacity, step and maximum capacity, so buffers range from
        // the small size to the large size in medium-size steps.
        return new ArrayByteBufferPool((int) smallBufferSize.toBytes(),
                (int) mediumBufferSize.toBytes(),
                (int) largeBufferSize.toBytes());
    }

    @Override
    public Connector createConnector(
            Server server,
            KeyBuilder id,
            String name,
            ThreadPool threadPool) {
        // Each call creates its own scheduler and buffer pool, so connectors from one factory
        // share neither.
        return createServerConnector(server, new ScheduledExecutorScheduler(), createBufferPool(), name, threadPool,
                new LifeCycleConnectionFactory(createHttpConnectionFactory(createHttpConfiguration()), id.buildTarget(getConnectionKey())));
    }

    public HttpConfiguration createHttpConfiguration() {
        final HttpConfiguration config = new HttpConfiguration();
        config.setHeaderCacheSize((int) headerCacheSize.toBytes());
        config.setOutputBufferSize((int) outputBufferSize.toBytes());
        config.setRequestHeaderSize((int) requestHeaderSize.toBytes());
        config.setResponseHeaderSize((int) responseHeaderSize.toBytes());
        config.setSendDateHeader(sendDateHeader);
        // The server version header is never sent, whatever the fields hold.
        config.setSendServerVersion(false);
        config.setMinResponseDataRate(minResponseDataRate.toBytes());
        config.setMinRequestDataRate(minRequestDataRate.toBytes());
        config.setRequestCookieCompliance(requestCookieCompliance);
        config.setResponseCookieCompliance(responseCookieCompliance);
        return config;
    }

    public HttpConnectionFactory createHttpConnectionFactory(HttpConfiguration config) {
        final HttpConnectionFactory factory = new HttpConnectionFactory(config, httpCompliance);
        factory.setInputBufferSize((int) inputBufferSize.toBytes());
        return factory;
    }
}
