/*
 * Builds the numbered prefixes that hit parameters are named under; each appends the index as
 * given, so productPrefix(2) gives "&pr2".
 */
package app.analytics;

/**
 * The measurement protocol's numbered parameter names.
 */
final class ParamNames {

	static String promotionPrefix(int index) {
		return "&promo" + index;
	}

	static String productPrefix(int index) {
		return "&pr" + index;
	}

	static String productListPrefix(int index) {
		return "&il" + index;
	}

	/**
	 * Unlike the other three prefixes, this one has no leading "&".
	 */
	static String productListItemPrefix(int index) {
		return "pi" + index;
	}

}
