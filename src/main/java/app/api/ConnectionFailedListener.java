package app.api;

/**
 * Told when a client fails to connect.
 */
public interface ConnectionFailedListener {
}
