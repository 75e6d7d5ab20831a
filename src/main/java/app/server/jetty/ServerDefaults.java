package app.server.jetty;

import java.util.concurrent.atomic.AtomicReference;

import app.http.FailableOperators;

public class ServerDefaults {
    public static final int defaultAcceptQueueSize;

    static {
        // Always zero. Initializing this class also reads FailableOperators.INSTANCE_C.
        defaultAcceptQueueSize = 0;
        new AtomicReference<>(FailableOperators.INSTANCE_C);
    }
}
