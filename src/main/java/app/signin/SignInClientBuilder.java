/*
 * Creates sign-in clients from the generic builder call, casting the untyped options to
 * SignInOptions.
 */
package app.signin;

import android.content.Context;
import android.os.Looper;

import app.api.Api;
import app.api.ConnectionCallbacks;
import app.api.ConnectionFailedListener;
import app.auth.SignInClientImpl;
import app.common.ClientSettings;

final class SignInClientBuilder extends Api.ClientBuilder {

	@Override
	public final Api.Client createClient(Context context, Looper looper, ClientSettings clientSettings,
			Object options, ConnectionCallbacks callbacks, ConnectionFailedListener failedListener) {

		SignInOptions signInOptions = (SignInOptions) options;
		// Null options fall back to the shared defaults, so the client always receives an options
		// object.
		if (signInOptions == null) signInOptions = SignInOptions.DEFAULT_OPTIONS;
		return new SignInClientImpl(context, looper, true, clientSettings, signInOptions, callbacks, failedListener);

	}

}
