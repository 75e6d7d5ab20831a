/*
 * Keeps no state; the constructor only calls Duration2.ofSeconds with four.
 */
package app.server.jetty;

import units.Duration2;

public class ServerBootstrap {
    public ServerBootstrap() {
        Duration2.ofSeconds(4);
    }
}
