/*
 * Wraps another Jetty ConnectionFactory and forwards protocol lookups and new connections to it
 * unchanged. Adding the wrapped factory as a bean ties its start and stop to this container's
 * lifecycle. The target argument is accepted but not stored.
 */
package app.server.jetty;

import java.util.List;

import keys.HttpTarget;

import org.eclipse.jetty.io.Connection;
import org.eclipse.jetty.io.EndPoint;
import org.eclipse.jetty.server.ConnectionFactory;
import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.util.component.ContainerLifeCycle;

public class LifeCycleConnectionFactory extends ContainerLifeCycle implements ConnectionFactory {
    public final ConnectionFactory connectionFactory;

    public LifeCycleConnectionFactory(ConnectionFactory connectionFactory,
            HttpTarget target) {
        this.connectionFactory = connectionFactory;
        addBean(connectionFactory);
    }

    @Override
    public String getProtocol() {
        return connectionFactory.getProtocol();
    }

    @Override
    public List<String> getProtocols() {
        return connectionFactory.getProtocols();
    }

    @Override
    public Connection newConnection(Connector connector, EndPoint endPoint) {
        return connectionFactory.newConnection(connector, endPoint);
    }
}
