package app.common;

/**
 * Settings shared by the clients that one connection builds.
 */
public final class ClientSettings {
}
