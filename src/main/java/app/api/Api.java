package app.api;

import android.content.Context;
import android.os.Looper;

import app.common.ClientSettings;

/**
 * Names an API, the builder of its clients and the key its clients are found by.
 */
public final class Api<O> {

	private final String name;
	private final ClientBuilder<?, O> clientBuilder;
	private final ClientKey<?> clientKey;

	/**
	 * The shared C ties the builder and the key to one client type, so a key can't be paired with
	 * another API's builder.
	 */
	public <C extends Client> Api(String name, ClientBuilder<C, O> clientBuilder, ClientKey<C> clientKey) {
		this.name = name;
		this.clientBuilder = clientBuilder;
		this.clientKey = clientKey;
	}

	public abstract static class ClientBuilder<T extends Client, O> {

		/**
		 * Each call builds a client with the API's options of type O.
		 */
		public abstract T createClient(Context context, Looper looper, ClientSettings clientSettings,
				O options, ConnectionCallbacks callbacks, ConnectionFailedListener failedListener);

	}

	/** Identifies one API's clients. */
	public static final class ClientKey<C extends Client> {
	}

	/** A connection to a service. */
	public interface Client {
	}

	/** The options an API's clients are built with. */
	public interface Options {
	}

}
