package app.server.jetty;

import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * A subclass of {@link ServletContextHandler} which allows access to the protected options.
 */
public class FeatureServletContextHandler extends ServletContextHandler {
    /**
     * Each check reads one bit of the protected option flags; a set bit means the feature is on.
     */
    public boolean isSecurityEnabled() {
        return (_options & SECURITY) != 0;
    }

    public boolean isSessionsEnabled() {
        return (_options & SESSIONS) != 0;
    }
}
