/*
 * Entry point for hit tracking, tied to the shared TrackingService obtained from a context. It
 * hands out initialized HitTracker instances, applies the app opt-out from configuration during
 * initialize, and forwards local dispatch calls to the service's dispatcher. Activity start and
 * stop events reach registered ActivityListeners through one Application lifecycle listener, which
 * is registered the first time a listener is added while the service context is an Application. A
 * static queue of runnables can be drained once; after that the queue is null and later drains do
 * nothing.
 */
package app.analytics;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.tracking.AnalyticsConfig;
import app.tracking.TrackingService;

public final class GoogleAnalytics extends Tracker {

	/**
	 * Static, so it is shared by every instance; it becomes null after the first drain.
	 */
	private static List<Runnable> pendingRunnables = new ArrayList<Runnable>();
	private boolean callbacksRegistered;
	private boolean initialized;

	private boolean appOptOut;
	private volatile boolean active;

	private Set<ActivityListener> activityListeners = new HashSet<ActivityListener>();

	public GoogleAnalytics(TrackingService analytics) {
		super(analytics);
	}

	public static GoogleAnalytics getInstance(Context context) {
		return TrackingService.getInstance(context).getGoogleAnalytics();
	}

	/**
	 * Runs the queued runnables in insertion order under the class lock, then drops the list so
	 * each runs at most once.
	 */
	public static void drainPendingRunnables() {
		synchronized(GoogleAnalytics.class) {
			if (pendingRunnables != null) {
				for (Runnable runnable : pendingRunnables) {
					runnable.run();
				}
				pendingRunnables = null;
			}
		}
	}

	public final void dispatchLocalHits() {
		getAnalytics().getDispatcher().dispatchLocalHits();
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public final void registerLifecycleCallbacks(Application application) {
		// Guards against registering twice, since each addActivityListener call reaches this
		// method.
		if (!callbacksRegistered) {
			ActivityLifecycleListener listener = new ActivityLifecycleListener();
			application.registerActivityLifecycleCallbacks(listener);
			callbacksRegistered = true;
		}
	}

	public final boolean isActive() {
		return active;
	}

	public final boolean isAppOptOut() {
		return appOptOut;
	}

	public final boolean isInitialized() {
		return initialized;
	}

	/**
	 * Builds and initializes a new tracker on every call; trackers are not cached, so two calls
	 * with the same id return different objects.
	 */
	public final HitTracker getTracker(String trackingId) {
		synchronized(this) {
			HitTracker tracker = new HitTracker(getAnalytics(), trackingId, null);
			tracker.initialize();
			return tracker;
		}
	}

	public final void setAppOptOut(boolean optOut) {
		appOptOut = optOut;
	}

	public final void setLocalDispatchPeriod(int seconds) {
		getAnalytics().getDispatcher().setLocalDispatchPeriod(seconds);
	}

	final void notifyActivityStarted(Activity activity) {
		for (ActivityListener listener : activityListeners)
			listener.onActivityStarted(activity);
	}

	/**
	 * The Set ignores a listener that is already present. Lifecycle callbacks are registered only
	 * when the service context is an Application; otherwise added listeners get no events from
	 * this class.
	 */
	final void addActivityListener(ActivityListener listener) {
		activityListeners.add(listener);
		Context context = getAnalytics().getContext();
		if (context instanceof Application) {
			registerLifecycleCallbacks((Application) context);
		}
	}

	/**
	 * The opt-out flag is overwritten only when the config holds a value; otherwise the current
	 * flag is kept.
	 */
	public final void initialize() {
		AnalyticsConfig config = getAnalytics().getConfig();
		config.ensureInitialized();
		if (config.hasAppOptOut()) {
			setAppOptOut(config.getAppOptOut());
		}
		config.ensureInitialized();
		initialized = true;
	}

	final void notifyActivityStopped(Activity activity) {
		for (ActivityListener listener : activityListeners)
			listener.onActivityStopped(activity);
	}

	final void removeActivityListener(ActivityListener listener) {
		activityListeners.remove(listener);
	}

	/**
	 * Forwards only start and stop events to the outer instance; the other callbacks do nothing.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	final class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {

		@Override
		public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			
		}

		@Override
		public final void onActivityDestroyed(Activity activity) {
			
		}

		@Override
		public final void onActivityPaused(Activity activity) {
			
		}

		@Override
		public final void onActivityResumed(Activity activity) {
			
		}

		@Override
		public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			
		}

		@Override
		public final void onActivityStarted(Activity activity) {
			notifyActivityStarted(activity);
		}

		@Override
		public final void onActivityStopped(Activity activity) {
			notifyActivityStopped(activity);
		}

	}

	interface ActivityListener {

		void onActivityStarted(Activity activity);
		void onActivityStopped(Activity activity);

	}

}
