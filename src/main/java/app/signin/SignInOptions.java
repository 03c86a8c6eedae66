/*
 * Immutable sign-in options. The private constructor sets every field to false or null, so every
 * instance, DEFAULT_OPTIONS included, reports no requested features. The nested builder has no
 * setters, so only these default values can exist.
 */
package app.signin;

import app.api.Api;

public final class SignInOptions implements Api.Options {

	private final boolean idTokenRequested;
	private final boolean serverAuthCodeRequested;
	private final String serverClientId;
	private final boolean accountNameRequested;
	private final boolean forceCodeForRefreshToken;
	private final String hostedDomain;
	private final Long tokenExpiry;
	private final Long tokenIssuedTime;

	// The arguments are not used: every option keeps its default value.
	private SignInOptions(boolean idTokenRequested, boolean serverAuthCodeRequested, String serverClientId, boolean accountNameRequested,
						  String hostedDomain, boolean forceCodeForRefreshToken, Long tokenExpiry, Long tokenIssuedTime) {
		this.idTokenRequested = false;
		this.serverAuthCodeRequested = false;
		this.serverClientId = null;
		this.accountNameRequested = false;
		this.forceCodeForRefreshToken = false;
		this.hostedDomain = null;
		this.tokenExpiry = null;
		this.tokenIssuedTime = null;
	}

	/**
	 * Returns null, as does getTokenIssuedTime, so callers must not unbox the result to a
	 * primitive long.
	 */
	public final Long getTokenExpiry() {
		return tokenExpiry;
	}

	public final String getHostedDomain() {
		return hostedDomain;
	}

	public final Long getTokenIssuedTime() {
		return tokenIssuedTime;
	}

	public final String getServerClientId() {
		return serverClientId;
	}

	public final boolean isAccountNameRequested() {
		return accountNameRequested;
	}

	public final boolean isServerAuthCodeRequested() {
		return serverAuthCodeRequested;
	}

	public final boolean isIdTokenRequested() {
		return idTokenRequested;
	}

	public final boolean isForceCodeForRefreshToken() {
		return forceCodeForRefreshToken;
	}

	/**
	 * Falls back here when a client is built with null options.
	 */
	public static final SignInOptions DEFAULT_OPTIONS;

	static {
		// The builder instance is created and then discarded.
		new SignInOptionsBuilder();
		DEFAULT_OPTIONS = new SignInOptions(false, false, null, false, null, false, null, null);
	}

	public static final class SignInOptionsBuilder {

		public SignInOptionsBuilder() {

		}

	}

}
