package app.tracking;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The display's data; collect() takes it afresh for each hit, as the screen may turn.
 */
public class ScreenInfo {

	private final Context context;
	public int widthPixels;
	public int heightPixels;
	public int densityDpi;

	ScreenInfo(Context context) {
		this.context = context;
	}

	public ScreenInfo collect() {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// A new object each time; the fields of the one collect() is called on stay as they were.
		ScreenInfo data = new ScreenInfo(context);
		data.widthPixels = metrics.widthPixels;
		data.heightPixels = metrics.heightPixels;
		data.densityDpi = metrics.densityDpi;
		return data;
	}

}
