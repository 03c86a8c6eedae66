package app.analytics;

import app.tracking.TrackingService;

/**
 * The tracker of one tracking id.
 */
public class HitTracker extends Tracker {

	private final String trackingId;
	private ExceptionParser exceptionParser;

	public HitTracker(TrackingService service, String trackingId, ExceptionParser exceptionParser) {
		super(service);
		this.trackingId = trackingId;
		this.exceptionParser = exceptionParser;
	}

	/**
	 * Without a parser of its own, exceptions are described by their stack traces.
	 */
	public void initialize() {
		// Only a null parser is replaced, so one passed to the constructor is kept; the default
		// takes its context from getAnalytics().
		if (exceptionParser == null) {
			exceptionParser = new StackTraceExceptionParser(getAnalytics().getContext(), null);
		}
	}

	public String getTrackingId() {
		return trackingId;
	}

	public ExceptionParser getExceptionParser() {
		return exceptionParser;
	}

}
