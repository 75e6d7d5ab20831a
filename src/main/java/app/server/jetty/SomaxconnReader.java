/*
 * Privileged action that returns the listen backlog for a connector: the integer in the Linux
 * somaxconn file, or the constructor's default when that file cannot be read.
 */
package app.server.jetty;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.security.PrivilegedAction;

public final class SomaxconnReader implements PrivilegedAction<Integer> {

    public final int defaultBacklog;

    public SomaxconnReader(final int defaultBacklog) {
        this.defaultBacklog = defaultBacklog;
    }

    @Override
    public Integer run() {
        Integer backlog = defaultBacklog;
        File f = new File("/proc/sys/net/core/somaxconn");
        try {
            try (BufferedReader r = new BufferedReader(new FileReader(f))) {
                // An empty file makes readLine return null, and the NullPointerException that
                // follows leads to the default, just as a missing file or non-numeric text does.
                return Integer.parseInt(r.readLine().trim());
            }
        } catch(SecurityException | IOException | NumberFormatException | NullPointerException e) {
            // Fall back to the default backlog.
        }

        return backlog;
    }
}
