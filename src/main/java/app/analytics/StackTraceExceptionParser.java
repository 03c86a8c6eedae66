/*
 * Describes an exception by its root cause, the most relevant stack frame and the thread name.
 * Relevance depends on a sorted set of package prefixes, built by initialize from the caller's
 * packages and the application's package name. parseException finds the root cause, picks a frame
 * from it, and formats the three parts into one string.
 */
package app.analytics;

import android.content.Context;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

public class StackTraceExceptionParser implements ExceptionParser {

	/**
	 * Kept sorted, so a shorter prefix comes before longer names that begin with it.
	 */
	private final TreeSet<String> packagePrefixes = new TreeSet<String>();
	
	public StackTraceExceptionParser(Context context, Collection<String> additionalPackages) {
		initialize(context, additionalPackages);
	}

	@Override
	public String parseException(String thread, Throwable exception) {
		return formatDescription(
			getRootCause(exception),
			getRelevantStackTraceElement(
				getRootCause(exception)),
				thread
		);
	}

	/**
	 * Returns the first frame whose class name starts with any stored prefix, or the top frame if
	 * none match, or null when the trace is empty.
	 */
	protected StackTraceElement getRelevantStackTraceElement(Throwable throwable) {
		StackTraceElement[] elements = throwable.getStackTrace();
		if (elements != null && elements.length != 0) {
			for (StackTraceElement element : elements) {
				String className = element.getClassName();
				for (String prefix : packagePrefixes) {
					if (className.startsWith(prefix)) {
						return element;
					}
				}
			}
			return elements[0];
		} else {
			return null;
		}
	}

	/**
	 * Follows the getCause chain to its last link; a throwable with no cause is returned
	 * unchanged.
	 */
	protected Throwable getRootCause(Throwable throwable) {
		while (throwable.getCause() != null) {
			throwable = throwable.getCause();
		}
		return throwable;
	}

	protected String formatDescription(Throwable throwable, StackTraceElement element, String threadName) {
		StringBuilder descriptionBuilder = new StringBuilder();
		descriptionBuilder.append(throwable.getClass().getSimpleName());
		if (element != null) {
			String[] classNameParts = element.getClassName().split("\\.");
			String simpleClassName;
			simpleClassName = classNameParts != null && classNameParts.length > 0 ?
					classNameParts[classNameParts.length - 1] : "unknown";
			descriptionBuilder.append(String.format(" (@%s:%s:%s)", simpleClassName, element.getMethodName(), element.getLineNumber()));
		}
		if (threadName != null) {
			descriptionBuilder.append(String.format(" {%s}", threadName));
		}
		return descriptionBuilder.toString();
	}

	/**
	 * Replaces any earlier prefixes; a null collection or a null context just adds nothing from
	 * that source.
	 */
	public void initialize(Context context, Collection<String> additionalPackages) {

		packagePrefixes.clear();

		/*
		 * Use a set so as to eliminate duplicate package names.
		 */
		Set<String> allPackages = new HashSet<String>();

		if (additionalPackages != null) {
			allPackages.addAll(additionalPackages);
		}

		if (context != null) {
			allPackages.add(context.getApplicationContext().getPackageName());
		}

		/*
		 * Check the prefixes before adding to the set
		 * and remove prefixes that start with the new package.
		 */
		for (String npkg : allPackages) {
			boolean addIt = true;
			// Prefixes are checked in sorted order. While the new name starts with a prefix, it is
			// marked as not to add and the scan moves on. The first prefix it does not start with
			// ends the scan, and that prefix is removed first if it begins with the new name.
			for (Iterator<String> it = packagePrefixes.iterator(); it.hasNext();) {
				String pkg = it.next();
				if (npkg.startsWith(pkg)) {
					addIt = false;
					continue;
				} else if (pkg.startsWith(npkg)) {
					packagePrefixes.remove(pkg); 
				}
				break;
			}
			if (addIt) packagePrefixes.add(npkg);
		}

	}

}
