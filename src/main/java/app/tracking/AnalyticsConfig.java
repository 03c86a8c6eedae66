package app.tracking;

import android.content.Context;
import android.content.res.Resources;

/**
 * Settings the app gives in its own resources; the app-opt-out is the bool resource ga_appOptOut.
 */
public class AnalyticsConfig {

	private final Context context;
	private boolean initialized;
	private boolean hasAppOptOut;
	private boolean appOptOut;

	AnalyticsConfig(Context context) {
		this.context = context;
	}

	/**
	 * Reads the resources once; later calls do nothing.
	 */
	public synchronized void ensureInitialized() {
		if (initialized) return;
		Resources resources = context.getResources();
		int id = resources.getIdentifier("ga_appOptOut", "bool", context.getPackageName());
		// getIdentifier returns 0 when the app defines no such resource; both flags then stay
		// false.
		if (id != 0) {
			appOptOut = resources.getBoolean(id);
			hasAppOptOut = true;
		}
		// Set last, so a failed lookup is tried again on the next call.
		initialized = true;
	}

	public boolean hasAppOptOut() {
		return hasAppOptOut;
	}

	public boolean getAppOptOut() {
		return appOptOut;
	}

}
