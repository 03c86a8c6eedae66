package app.auth;

import android.content.Context;
import android.os.Looper;

import app.api.ConnectionCallbacks;
import app.api.ConnectionFailedListener;
import app.common.ClientSettings;
import app.signin.SignInClient;
import app.signin.SignInOptions;

/**
 * Stand-in for the sign-in service's client, which is not rebuilt here: it keeps the options it
 * was built with and the callbacks it is given; it connects to nothing.
 */
public class SignInClientImpl implements SignInClient {

	private final SignInOptions options;
	private SignInCallbacks callbacks;

	public SignInClientImpl(Context context, Looper looper, boolean requiresSignIn, ClientSettings clientSettings,
			SignInOptions options, ConnectionCallbacks connectionCallbacks, ConnectionFailedListener failedListener) {
		this.options = options;
	}

	public SignInOptions getOptions() {
		return options;
	}

	public SignInCallbacks getCallbacks() {
		return callbacks;
	}

	@Override
	public void setCallbacks(SignInCallbacks callbacks) {
		this.callbacks = callbacks;
	}

	@Override
	public void clearState() {
		callbacks = null;
	}

}
