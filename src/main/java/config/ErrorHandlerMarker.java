package config;

/**
 * Marks the types whose implementations are picked by name.
 */
public interface ErrorHandlerMarker {
}
