/*
 * Covers the path from quote download to shown rates. CurrencyFetcher gets XML quotes, either from
 * what TestApp.serveQuotes provides or from the cached file when the fetch fails. RateParser turns
 * the XML into CurrencyRate lists holding only supported codes. RateCache converts prices against
 * the current currency and marks each with an up or down icon from the last change. setUp fixes
 * USD as the base with USD, EUR and GBP checked, and the conversion numbers below rely on that.
 */
package app.forex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.jaldalia.forexcurrencies.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.rates.cache.RateCache;
import model.CurrencyRate;
import model.DownloadResult;
import support.TestApp;

@RunWith(RobolectricTestRunner.class)
public class QuotesDataTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        AppSettings.getInstance().currentCurrency = "USD";
        AppSettings.getInstance().checkedCurrencies = new HashSet<>(Arrays.asList("USD", "EUR", "GBP"));
    }

    @Test
    public void quotesComeFromTheServerAndParseToSupportedCurrencies() throws Exception {
        // Arguments alternate code and price, and XXX gives the parser a code it must drop.
        TestApp.serveQuotes("USD", "1.0", "EUR", "0.5", "XXX", "7");

        DownloadResult result = new CurrencyFetcher().getQuotes();

        assertTrue(result.success);
        assertEquals(200, result.responseCode);
        // Of the three entries only USD and EUR come back, in the order served, so EUR sits at
        // index 1.
        List<CurrencyRate> rates = new RateParser().parseRates(result.body);
        assertEquals(2, rates.size());
        assertEquals("EUR", rates.get(1).code);
        assertEquals(0.5f, rates.get(1).rate, 0f);
    }

    @Test
    public void aNonNumericPriceGivesAnEmptyList() {
        // The second price is not a number. The expected result is an empty list, not just EUR, so
        // one bad entry discards the whole document.
        String xml = "<q><items><entry><currency>EUR</currency><price>1.1</price></entry>"
                + "<entry><currency>GBP</currency><price>n/a</price></entry></items></q>";

        assertTrue(new RateParser().parseRates(xml).isEmpty());
        // cacheAndParseRates gives the same empty result for the same XML.
        assertTrue(new RateParser().cacheAndParseRates(xml, context).isEmpty());
    }

    @Test
    public void convertedRatesFollowTheLatestChangeAcrossRestarts() throws Exception {
        // Prices are per USD, the base: 1.0, 0.5 and 0.25 for USD, EUR and GBP.
        load("1.0", "0.5", "0.25");
        List<CurrencyRate> first = RateCache.getInstance().getConvertibleEntries(context);
        assertEquals("EUR", first.get(0).code);
        // The converted EUR rate is the inverse of its price, 1 / 0.5 = 2.0, and EUR comes first,
        // ahead of the USD base.
        assertEquals(2.0f, first.get(0).rate, 1e-6f);

        // EUR gets dearer against USD, GBP cheaper.
        load("1.0", "0.4", "0.5");
        List<CurrencyRate> second = RateCache.getInstance().getConvertibleEntries(context);
        // 1 / 0.4 = 2.5 is up from 2.0, hence the up icon, while GBP goes from 1 / 0.25 = 4 to 1 /
        // 0.5 = 2, hence down.
        assertEquals(2.5f, second.get(0).rate, 1e-6f);
        assertEquals(R.drawable.currency_up, second.get(0).iconResId);
        assertEquals(R.drawable.currency_down, second.get(1).iconResId);

        // After a restart the same prices still show the last change.
        RateCache.getInstance().clear();
        // Clearing the cache and nulling its singleton field by reflection stands for a new
        // process. getInstance then builds a fresh cache, and with unchanged prices the icons can
        // only come from the change kept across the restart.
        TestApp.set(RateCache.class, "instance", null);
        load("1.0", "0.4", "0.5");
        List<CurrencyRate> third = RateCache.getInstance().getConvertibleEntries(context);
        assertEquals(R.drawable.currency_up, third.get(0).iconResId);
        assertEquals(R.drawable.currency_down, third.get(1).iconResId);

        // A currency new to the quotes starts a new comparison base.
        load("1.0", "0.4", "0.5", "100");
        // Adding JPY at 100 leaves EUR's converted rate at 1 / 0.4 = 2.5.
        assertEquals(2.5f, RateCache.getInstance().getConvertibleEntries(context).get(0).rate, 1e-6f);
    }

    @Test
    public void aFailedFetchFallsBackToTheCachedFile() throws Exception {
        String xml = "<q><items><entry><currency>EUR</currency><price>0.5</price></entry></items></q>";
        // Stores the XML that the failed fetch below falls back on.
        new RateParser().cacheAndParseRates(xml, context);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);

        // Nothing is served in this test, so the network fetch fails and the cached copy is
        // returned as a success.
        DownloadResult result = new CurrencyFetcher().getQuotesWithCache(activity);

        assertTrue(result.success);
        // The cached copy comes back with a newline appended after the stored XML.
        assertEquals(xml + "\n", result.body);
    }

    @Test
    public void anUnreachableServerGivesAnUnsuccessfulResult() {
        // No serve call precedes this, so no server answers.
        DownloadResult result = new CurrencyFetcher().getQuotes();

        assertFalse(result.success);
        // Code 0 and an empty body mark that no HTTP response arrived at all.
        assertEquals(0, result.responseCode);
        assertEquals("", result.body);
    }

    @Test
    public void registrationUrlComesFromTheBroker() throws Exception {
        // The JSON answer on this path carries url_registration.
        TestApp.serve("v1/webview/init", "{\"url_registration\":\"https://broker.test/register\"}");

        // Nothing is returned; the result lands in the static CurrencyCatalog.registrationUrl.
        CurrencyFetcher.fetchRegistrationUrl();

        assertEquals("https://broker.test/register", CurrencyCatalog.registrationUrl);
        // Resets the static field so later tests do not see this URL.
        CurrencyCatalog.registrationUrl = "";
    }

    /** Prices of USD, EUR, GBP and JPY, as many as given. */
    private void load(String... prices) {
        ArrayList<CurrencyRate> rates = new ArrayList<>();
        String[] codes = {"USD", "EUR", "GBP", "JPY"};
        // Codes are taken by index, so more than four prices would run past the codes array.
        for (int i = 0; i < prices.length; i++) {
            CurrencyRate rate = new CurrencyRate();
            rate.code = codes[i];
            rate.rate = Float.parseFloat(prices[i]);
            rates.add(rate);
        }
        // Each call is a new set of quotes, and consecutive loads are what the up and down icons
        // compare.
        RateCache.getInstance().updateRates(rates, context);
    }
}
