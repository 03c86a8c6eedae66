/*
 * Checks that LanguageUtils.getSupportedLanguage keeps the default locale's language when it is
 * supported and falls back to "en" otherwise, changing Locale.getDefault between cases.
 */
package app.forex;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanguageUtilsTest {

    /**
     * Captured when the test instance is built, before the test changes the default, so
     * restoreLocale can put the original back for later tests in the same JVM.
     */
    private final Locale saved = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(saved);
    }

    @Test
    public void supportedLanguageIsKeptAndOthersFallBackToEnglish() {
        Locale.setDefault(new Locale("ru", "RU"));
        assertEquals("ru", LanguageUtils.getSupportedLanguage());

        // Japanese serves as a language the method does not keep.
        Locale.setDefault(Locale.JAPAN);
        assertEquals("en", LanguageUtils.getSupportedLanguage());
    }
}
