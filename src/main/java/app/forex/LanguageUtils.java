/*
 * Returns the default locale's language if it is in a fixed list, otherwise "en". For example,
 * "de" stays "de" and "ja" becomes "en".
 */
package app.forex;

import java.util.Locale;

public class LanguageUtils {
    public static String getSupportedLanguage() {
        String defaultLanguage = Locale.getDefault().getLanguage().toLowerCase();

        // The check is a substring test on the comma-separated list, not a test of exact list
        // members.
        if (defaultLanguage.isEmpty() || !"ar,de,es,fr,in,ms,pl,pt,ru,th,vi,zh".contains(defaultLanguage)) {
            defaultLanguage = "en";
        }

        return defaultLanguage;
    }
}
