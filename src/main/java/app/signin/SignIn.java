/*
 * Static sign-in API definitions. The public API pairs the sign-in client builder with its own
 * client key. The internal API pairs a builder that throws on use with a second key. Each API gets
 * its own key object.
 */
package app.signin;

import com.google.android.gms.common.api.Scope;

import app.api.Api;
import app.auth.SignInClientImpl;

public final class SignIn {

	private static final Api.ClientKey<SignInClientImpl> signInClientKey = new Api.ClientKey<SignInClientImpl>();
	private static final Api.ClientKey<SignInClientImpl> internalClientKey = new Api.ClientKey<SignInClientImpl>();

	public static final Api.ClientBuilder<SignInClientImpl, SignInOptions> signInAdapter = new SignInClientBuilder();

	/**
	 * The placeholder builder throws NoSuchMethodError when asked to create a client.
	 */
	private static final Api.ClientBuilder<SignInClientImpl, Object> internalAdapter = new PlaceholderClientBuilder();

	private static final Scope PROFILE_SCOPE = new Scope("profile"),
				EMAIL_SCOPE = new Scope("email");

	public static final Api<SignInOptions> API = new Api<SignInOptions>(
			"SignIn.API", signInAdapter, signInClientKey);

	private static final Api<Object> INTERNAL_API = new Api<Object>(
			"SignIn.INTERNAL_API", internalAdapter, internalClientKey);

}
