package app.tracking;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * An id made on first use and kept in preferences, so it stays the same across launches.
 */
public class Installation {

	private final Context context;

	Installation(Context context) {
		this.context = context;
	}

	/**
	 * Synchronized so two first calls can't each make and store a different id; apply writes in
	 * the background.
	 */
	public synchronized String getId() {
		SharedPreferences prefs = context.getSharedPreferences("analytics_preferences", Context.MODE_PRIVATE);
		String id = prefs.getString("installation_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString("installation_id", id).apply();
		}
		return id;
	}

}
