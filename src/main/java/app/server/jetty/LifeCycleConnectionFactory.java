package app.server.jetty;

import keys.HttpTarget;

import org.eclipse.jetty.server.ConnectionFactory;
import org.eclipse.jetty.util.component.ContainerLifeCycle;

/**
 * Registers the given factory as a managed bean, so it starts and stops with this container. The
 * target is accepted but not stored.
 */
public class LifeCycleConnectionFactory extends ContainerLifeCycle implements ConnectionFactory {
    public LifeCycleConnectionFactory(ConnectionFactory connectionFactory,
            HttpTarget target) {
        addBean(connectionFactory);
    }
}
