/*
 * Turns a thread name and a throwable into one description string.
 */
package app.analytics;

public interface ExceptionParser {

	String parseException(String thread, Throwable exception);

}
