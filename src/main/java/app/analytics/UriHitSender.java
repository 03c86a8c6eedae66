/*
 * Gives each screen a sender whose address is built once, at construction, from the screen name.
 */
package app.analytics;

import android.net.Uri;

import app.tracking.TrackingService;

/**
 * The sender of one screen's hits.
 */
public class UriHitSender implements HitSender {

	private final Uri uri;

	public UriHitSender(TrackingService service, String screenName) {
		uri = buildUri(screenName);
	}

	public static Uri buildUri(String screenName) {
		return new Uri.Builder().scheme("analytics").authority("screen").appendPath(screenName).build();
	}

	@Override
	public Uri getUri() {
		return uri;
	}

}
