package app.tracking;

/**
 * Formats values the way hit parameters carry them.
 */
public final class HitUtils {

	/**
	 * The measurement protocol sends booleans as "1" and "0".
	 */
	public static String booleanToString(boolean value) {
		return value ? "1" : "0";
	}

}
