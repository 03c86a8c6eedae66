package app.analytics;

import app.tracking.Clock;
import app.tracking.TrackingService;

/**
 * Makes hits as copies of a template that subclasses fill in populateHit.
 */
public abstract class HitFactory<T extends HitFactory> {

	protected final Hit template;

	/**
	 * The hits are stamped by the clock; subclasses keep the service for what they add.
	 */
	protected HitFactory(TrackingService service, Clock clock) {
		template = new Hit(clock);
	}

	protected abstract void populateHit(Hit hit);

	protected void prepareHit(Hit hit) {
		populateHit(hit);
	}

	public Hit createHit() {
		// Every hit starts as a copy of the template, then populateHit fills it in; subclasses can
		// override prepareHit to add steps.
		Hit result = template.copy();
		prepareHit(result);
		return result;
	}

}
