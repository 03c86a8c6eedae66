package app.analytics;

import android.net.Uri;

/**
 * Delivers hits to the address it names.
 */
public interface HitSender {

	Uri getUri();

}
