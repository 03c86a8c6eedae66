/*
 * Hit factory that fills in application data. createHit copies the template, adds device and
 * screen info, and calls prepareHit, which leads to populateHit setting missing app fields.
 * setScreenName keeps one URI sender per screen name in the template.
 */
package app.analytics;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ListIterator;

import com.google.android.gms.common.internal.Preconditions;
import app.tracking.AppInfo;
import app.tracking.ClientInfo;
import app.tracking.TrackingService;

public class Tracker extends HitFactory<Tracker> {

	private boolean includeAppInfo;
	private final TrackingService analytics;

	public Tracker(TrackingService analytics) {
		super(analytics.getService(), analytics.getClock());
		this.analytics = analytics;
	}

	@Override
	protected final void populateHit(Hit hit) {

		// Uses the installation id as app id when none is set. Client name and version are added
		// only when includeAppInfo is on and no client name exists yet.
		AppInfo appInfo = hit.getData(AppInfo.class);

		if (TextUtils.isEmpty(appInfo.getAppId())) {
			appInfo.setAppId(analytics.getInstallation().getId());
		}

		if (includeAppInfo && TextUtils.isEmpty(appInfo.getClientName())) {
			ClientInfo clientInfo = analytics.getClientInfo();
			appInfo.setClientName(clientInfo.getName());
			appInfo.setClientVersion(clientInfo.getVersion());
		}

	}

	@Override
	public final Hit createHit() {
		// Copying the template leaves the template itself unchanged by the added data.
		Hit result = template.copy();
		result.add(analytics.getDeviceInfo().collect());
		result.add(analytics.getScreenInfo().collect());
		prepareHit(result);
		return result;
	}

	public final void setIncludeAppInfo(boolean value) {
		includeAppInfo = value;
	}

	/**
	 * Rejects an empty name, then removes senders with the same URI so repeated calls for one
	 * screen leave one sender.
	 */
	public final void setScreenName(String screenName) {
		Preconditions.checkNotEmpty(screenName);

		Uri currentUri = UriHitSender.buildUri(screenName);
		for (ListIterator<HitSender> it = template.getSenders().listIterator(); it.hasNext();) {
			if (currentUri.equals(it.next().getUri())) it.remove();
		}
		template.getSenders().add(new UriHitSender(analytics, screenName));

	}

	final TrackingService getAnalytics() {
		return analytics;
	}

}
