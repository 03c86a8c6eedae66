package app.api;

/**
 * Told when a client connects or is suspended.
 */
public interface ConnectionCallbacks {
}
