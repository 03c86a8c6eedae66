/*
 * Writes analytics warnings to the Android log under one shared tag.
 */
package app.tracking;

import android.util.Log;

public final class AnalyticsLog {

	private static final String TAG = "Analytics";

	public static void warn(String message) {
		Log.w(TAG, message);
	}

}
