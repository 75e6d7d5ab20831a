/*
 * Contract for building a Jetty Connector for a server from an id builder, a name and a thread
 * pool; Jackson chooses the implementing class by its "type" property name.
 */
package app.server.jetty;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import config.ErrorHandlerMarker;
import keys.KeyBuilder;

import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.util.thread.ThreadPool;

/**
 * A factory for {@link Connector} instances.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public interface ConnectorFactory extends ErrorHandlerMarker {
    Connector createConnector(Server server,
            KeyBuilder id,
            String name,
            ThreadPool threadPool);
}
