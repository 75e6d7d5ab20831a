package app.database;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * State of the request service: the thread that runs the submitted jobs one after another.
 */
public class ServiceState {
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
}
