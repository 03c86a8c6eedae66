/*
 * Builds an exception hit: the constructor sets the hit type, and chained setters add a
 * description and a fatal flag as string parameters.
 */
package app.analytics;

import app.tracking.HitUtils;

public class ExceptionBuilder extends HitBuilder<ExceptionBuilder> {

	public ExceptionBuilder() {
		set("&t", "exception");
	}

	public ExceptionBuilder setDescription(String description) {
		set("&exd", description);
		return this;
	}

	public ExceptionBuilder setFatal(boolean fatal) {
		set("&exf", HitUtils.booleanToString(fatal));
		return this;
	}

}
