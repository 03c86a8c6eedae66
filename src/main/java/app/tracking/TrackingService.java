/*
 * Process-wide holder made on first request from the application context; its constructor builds
 * the config, installation id, client, device and screen readers once, and it hands them out to
 * trackers. The GoogleAnalytics object is made lazily on its first request. Both lazy creations
 * are synchronized, so concurrent callers receive the same object.
 */
package app.tracking;

import android.content.Context;

import app.analytics.GoogleAnalytics;

/**
 * One per process: holds the application context and the parts that trackers draw on.
 */
public class TrackingService {

	private static TrackingService instance;

	private final Context context;
	private final AnalyticsConfig config;
	private final Dispatcher dispatcher = new Dispatcher();
	/**
	 * The system wall clock, handed out through getClock for stamping.
	 */
	private final Clock clock = new Clock() {
		@Override
		public long currentTimeMillis() {
			return System.currentTimeMillis();
		}
	};
	private final Installation installation;
	private final ClientInfo clientInfo;
	private final DeviceInfo deviceInfo = new DeviceInfo();
	private final ScreenInfo screenInfo;
	private GoogleAnalytics googleAnalytics;

	private TrackingService(Context context) {
		this.context = context;
		config = new AnalyticsConfig(context);
		installation = new Installation(context);
		clientInfo = new ClientInfo(context);
		screenInfo = new ScreenInfo(context);
	}

	/**
	 * Keeps the application context rather than the caller's, so an activity passed in is not held
	 * past its life; after the first call the argument is ignored.
	 */
	public static synchronized TrackingService getInstance(Context context) {
		if (instance == null) {
			instance = new TrackingService(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Synchronized on this instance, so two threads cannot each create a GoogleAnalytics object.
	 */
	public synchronized GoogleAnalytics getGoogleAnalytics() {
		if (googleAnalytics == null) {
			googleAnalytics = new GoogleAnalytics(this);
		}
		return googleAnalytics;
	}

	public Context getContext() {
		return context;
	}

	public AnalyticsConfig getConfig() {
		return config;
	}

	public Dispatcher getDispatcher() {
		return dispatcher;
	}

	public TrackingService getService() {
		return this;
	}

	public Clock getClock() {
		return clock;
	}

	public Installation getInstallation() {
		return installation;
	}

	public ClientInfo getClientInfo() {
		return clientInfo;
	}

	public DeviceInfo getDeviceInfo() {
		return deviceInfo;
	}

	public ScreenInfo getScreenInfo() {
		return screenInfo;
	}

}
