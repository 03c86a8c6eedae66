/*
 * Declares deprecated setters for application name, version and id, and a sample-rate getter.
 */
package app.analytics;

@Deprecated
public interface DeprecatedTracker {

	@Deprecated
	void setAppName(String appName);

	@Deprecated
	void setAppVersion(String appVersion);

	@Deprecated
	void setAppId(String appId);

	@Deprecated
	int getSampleRate();

}
