/*
 * Client builder whose createClient always throws NoSuchMethodError, so no client can be built
 * through it, whatever arguments are passed.
 */
package app.signin;

import android.content.Context;
import android.os.Looper;

import app.api.Api;
import app.api.ConnectionCallbacks;
import app.api.ConnectionFailedListener;
import app.common.ClientSettings;

final class PlaceholderClientBuilder extends Api.ClientBuilder {

	@Override
	public final Api.Client createClient(Context context, Looper looper, ClientSettings clientSettings,
		Object object, ConnectionCallbacks callbacks, ConnectionFailedListener failedListener) {
		throw new NoSuchMethodError();
	}

}
