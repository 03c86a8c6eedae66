package app.auth;

/**
 * Stand-in for the sign-in service's callbacks, which are not rebuilt here.
 */
public interface SignInCallbacks {
}
