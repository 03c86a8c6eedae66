package app.tracking;

import android.os.Build;

import java.util.Locale;

/**
 * The device's data; collect() takes it afresh for each hit.
 */
public class DeviceInfo {

	public String language;
	public String manufacturer;
	public String model;
	public String osVersion;

	/**
	 * Returns a new object and leaves this one's fields as they were.
	 */
	public DeviceInfo collect() {
		DeviceInfo data = new DeviceInfo();
		data.language = Locale.getDefault().toString();
		data.manufacturer = Build.MANUFACTURER;
		data.model = Build.MODEL;
		data.osVersion = Build.VERSION.RELEASE;
		return data;
	}

}
