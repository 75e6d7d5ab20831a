package app.transport;

/**
 * Told of by AppData when it finishes caching a city's sight images (a map listens).
 */
public interface CachingFinishedListener {
    void onCachingFinished();
}
