/*
 * Exercises the main rates screen against the test quotes server. Each test serves quotes, opens
 * the screen through Screen, and waits with TestApp.awaitLoad for the background load before
 * reading rows. In a row the front value is the base's price divided by the currency's and the
 * back value is its inverse, so USD 1.0 and EUR 0.5 give "EUR/USD 2.0000 0.5000". setUp resets
 * static state, and tearDown closes every screen so that no timer or load runs into the next test.
 */
package ui.rates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jaldalia.forexcurrencies.R;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.Screen;
import support.TestApp;

@RunWith(RobolectricTestRunner.class)
public class RatesScreenTest {

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
    }

    @After
    public void tearDown() throws InterruptedException {
        Screen.closeAll();
    }

    @Test
    public void listFillsFromTheQuotesAgainstTheBaseCurrency() throws Exception {
        // XXX is quoted but gets no row, and JPY gives 1 / 100 = 0.0100.
        TestApp.serveQuotes("USD", "1.0", "EUR", "0.5", "GBP", "0.25", "JPY", "100", "XXX", "3");

        Screen screen = new Screen();

        assertEquals(Arrays.asList("EUR/USD 2.0000 0.5000 up", "GBP/USD 4.0000 0.2500 up", "JPY/USD 0.0100 100.0000 up"),
                screen.rows());
        assertEquals("US dollar", screen.text(R.id.tv_currency_name));
        assertEquals("flag_usd", Screen.image(screen.activity.findViewById(R.id.iv_big_flag_top)));
        assertTrue(screen.text(R.id.tv_update_time).matches("\\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void theSpinnerSwitchesTheBaseCurrency() throws Exception {
        TestApp.serveQuotes("USD", "1.0", "EUR", "0.5", "GBP", "0.25");
        Screen screen = new Screen();
        Spinner spinner = screen.activity.findViewById(R.id.spinner_currencies);

        // The spinner lists the checked currencies in order: AUD CAD CHF EUR ...
        spinner.setSelection(3, false);
        // The selection callback only runs once the main looper idles, and it starts a reload.
        shadowOf(Looper.getMainLooper()).idle();
        TestApp.awaitLoad(screen.fragment);

        assertEquals("Euro", screen.text(R.id.tv_currency_name));
        assertEquals("flag_eur", Screen.image(screen.activity.findViewById(R.id.iv_big_flag_top)));
        // The old base takes the new base's place in the list.
        assertEquals(Arrays.asList("USD/EUR 0.5000 2.0000 up", "GBP/EUR 2.0000 0.5000 up"), screen.rows());
    }

    @Test
    public void pullToRefreshReloadItemAndTimerFetchAgain() throws Exception {
        TestApp.serveQuotes("USD", "1.0", "EUR", "0.5");
        Screen screen = new Screen();

        TestApp.serveQuotes("USD", "1.0", "EUR", "0.4");
        // Instead of a swipe gesture, the layout's private mListener is read by reflection and its
        // onRefresh is called directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(screen.activity.findViewById(R.id.swiperefresh))).onRefresh();
        TestApp.awaitLoad(screen.fragment);
        // EUR at 0.4 gives 1 / 0.4 = 2.5, above the earlier 2.0, hence up.
        assertEquals(Arrays.asList("EUR/USD 2.5000 0.4000 up"), screen.rows());

        TestApp.serveQuotes("USD", "1.0", "EUR", "0.5");
        shadowOf(screen.activity).clickMenuItem(R.id.reload);
        TestApp.awaitLoad(screen.fragment);
        // Front falls from 2.5 back to 2.0, so the arrow turns down.
        assertEquals(Arrays.asList("EUR/USD 2.0000 0.5000 down"), screen.rows());

        // The auto-update timer, with a short period.
        TestApp.serveQuotes("USD", "1.0", "EUR", "0.25");
        screen.fragment.refreshIntervalMs = 20;
        // Pausing cancels the refresh timer, and resuming is expected to start one with the 20 ms
        // period.
        screen.controller.pause().resume();
        // 1 / 0.25 = 4.0, seen once a timer tick has loaded the new quote.
        assertEquals("EUR/USD 4.0000 0.2500 up", awaitFirstRow(screen, "EUR/USD 4.0000 0.2500 up"));
    }

    @Test
    public void offlineTheCachedQuotesShowWithASnackbar() throws Exception {
        TestApp.serveQuotes("USD", "1.0", "EUR", "0.5");
        Screen screen = new Screen();

        // The earlier successful load left cached quotes for the failing reload to show.
        TestApp.serverDown();
        shadowOf(screen.activity).clickMenuItem(R.id.reload);
        TestApp.awaitLoad(screen.fragment);

        assertEquals(Arrays.asList("EUR/USD 2.0000 0.5000 up"), screen.rows());
        assertEquals(screen.activity.getString(R.string.loaded_from_cache),
                screen.text(com.google.android.material.R.id.snackbar_text));
    }

    @Test
    public void withoutServerAndCacheTheErrorPanelShowsAndItsButtonRetries() throws Exception {
        // reset pointed the app at a dead port and cleared the cache instance, so the first load
        // has nothing to show.
        Screen screen = new Screen();

        assertEquals(View.VISIBLE, screen.activity.findViewById(R.id.network_error_layout).getVisibility());
        assertEquals(View.GONE, screen.activity.findViewById(R.id.pairs_layout).getVisibility());

        TestApp.serveQuotes("USD", "1.0", "EUR", "0.5");
        // The error panel's button starts a load that now succeeds.
        screen.activity.findViewById(R.id.reload_network_button).performClick();
        TestApp.awaitLoad(screen.fragment);

        assertEquals(View.VISIBLE, screen.activity.findViewById(R.id.pairs_layout).getVisibility());
        assertEquals(Arrays.asList("EUR/USD 2.0000 0.5000 up"), screen.rows());
    }

    @Test
    public void quotesWithNoCheckedCurrencyShowTheEmptyPanel() throws Exception {
        // XAU is not a listed currency, so no row remains.
        TestApp.serveQuotes("USD", "1.0", "XAU", "0.5");
        Screen screen = new Screen();

        assertEquals(View.VISIBLE, screen.activity.findViewById(R.id.empty_box).getVisibility());
        assertEquals(View.GONE, screen.activity.findViewById(R.id.loadingBar).getVisibility());
    }

    private static String awaitFirstRow(Screen screen, String expected) throws InterruptedException {
        // Polls up to 300 times, letting each load finish, and returns the last first row seen so
        // that a timeout shows the actual value in the assert.
        String first = "";
        for (int i = 0; i < 300 && !first.equals(expected); i++) {
            Thread.sleep(10);
            TestApp.awaitLoad(screen.fragment);
            List<String> rows = screen.rows();
            first = rows.isEmpty() ? "" : rows.get(0);
        }
        return first;
    }
}
