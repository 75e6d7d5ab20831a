/*
 * Builds a Jetty handler collection from a map of connectors to handlers. It records each pair in
 * connectorHandlers, adds each handler as a bean and installs all the handlers.
 */
package app.server.jetty;

import java.util.Map;

import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.handler.HandlerCollection;

/**
 * A {@link HandlerCollection} whose handlers are paired with {@link Connector} instances.
 *
 */
public class ConnectorHandlerCollection extends HandlerCollection {
    public final ConnectorHandler[] connectorHandlers;

    public ConnectorHandlerCollection(Map<Connector, Handler> connectorHandlers) {
        this.connectorHandlers = new ConnectorHandler[connectorHandlers.size()];

        // Next free slot in the array, advanced once for each entry; the array length equals the
        // map size, so every entry has a slot.
        int connectors = 0;
        for (Map.Entry<Connector, Handler> c : connectorHandlers.entrySet()) {
            this.connectorHandlers[connectors++] = new ConnectorHandler(c.getKey(), c.getValue());
            addBean(c.getValue());
        }

        setHandlers(connectorHandlers.values().toArray(new Handler[connectorHandlers.size()]));
    }

    public static class ConnectorHandler {
        private ConnectorHandler(Connector connector, Handler handler) {
        }
    }
}
