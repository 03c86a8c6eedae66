/*
 * Reads the app's label and version name from the package manager once, at construction, and keeps
 * them for later hits.
 */
package app.tracking;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app's own name and version, as the package manager gives them.
 */
public class ClientInfo {

	private final String name;
	private final String version;

	ClientInfo(Context context) {
		PackageManager packageManager = context.getPackageManager();
		// The label is turned into a String here, so later reads do not touch the package manager.
		name = packageManager.getApplicationLabel(context.getApplicationInfo()).toString();
		String versionName = null;
		try {
			versionName = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			AnalyticsLog.warn("No package info for " + context.getPackageName());
		}
		version = versionName;
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

}
