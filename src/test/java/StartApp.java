import com.jaldalia.forexcurrencies.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.Screen;
import support.TestApp;

/**
 * Starts the app from its launcher activity against the quotes stand-in and prints the rates
 * screen: mvn -B test -Dtest=StartApp (kept out of the default test run).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestApp.reset();
        // Currency codes and rates, alternating.
        TestApp.serveQuotes("USD", "1.0", "EUR", "0.9187", "GBP", "0.7861", "JPY", "151.62", "CHF", "0.8843",
                "AUD", "1.5274", "CAD", "1.3652", "NZD", "1.6711", "RUB", "92.35", "CNY", "7.2411");

        Screen screen = new Screen();

        // The current currency is in the default preferences file, named after the package plus
        // "_preferences".
        System.out.println("== " + screen.text(R.id.tv_currency_name) + " ("
                + screen.activity.getSharedPreferences(screen.activity.getPackageName() + "_preferences", 0)
                        .getString("current_currency", "") + "), updated " + screen.text(R.id.tv_update_time));
        // One printed line per rate row shown.
        for (String row : screen.rows()) {
            System.out.println("   " + row);
        }
    }
}
