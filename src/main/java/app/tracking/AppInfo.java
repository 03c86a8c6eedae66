/*
 * Holds the app id, client name and client version a hit carries; each field starts null until its
 * setter is called.
 */
package app.tracking;

/**
 * The app's data in a hit.
 */
public class AppInfo {

	private String appId;
	private String clientName;
	private String clientVersion;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getClientName() {
		return clientName;
	}

	public void setClientName(String clientName) {
		this.clientName = clientName;
	}

	public String getClientVersion() {
		return clientVersion;
	}

	public void setClientVersion(String clientVersion) {
		this.clientVersion = clientVersion;
	}

}
