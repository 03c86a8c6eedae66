package app.tracking;

/**
 * The time source of hits.
 */
public interface Clock {

	/**
	 * TrackingService's clock returns System.currentTimeMillis(), milliseconds since the epoch.
	 */
	long currentTimeMillis();

}
