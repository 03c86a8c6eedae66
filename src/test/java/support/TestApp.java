package support;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jaldalia.forexcurrencies.RatesWidget;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.net.ssl.HttpsURLConnection;

import app.analytics.GoogleAnalytics;
import app.forex.AppSettings;
import app.rates.RatesAdapter;
import app.rates.cache.RateCache;
import app.tracking.TrackingService;
import quotes.QuotesServer;
import ui.rates.RatesBaseFragment;

/**
 * Runs the quotes stand-in for the tests and clears the app's process-wide state, which Robolectric
 * keeps from one test to the next.
 */
public final class TestApp {

    private static QuotesServer server;
    private static File folder;

    /** Serves these quotes (currency and price pairs) from the stand-in, and points the app at it. */
    public static void serveQuotes(Object... currencyAndPrice) throws Exception {
        StringBuilder xml = new StringBuilder("<quotes><items>");
        // Takes the arguments in pairs, so an odd count throws ArrayIndexOutOfBoundsException.
        // ("USD", "1.0") becomes <entry><currency>USD</currency><price>1.0</price></entry>.
        for (int i = 0; i < currencyAndPrice.length; i += 2) {
            xml.append("<entry><currency>").append(currencyAndPrice[i]).append("</currency><price>")
                    .append(currencyAndPrice[i + 1]).append("</price></entry>");
        }
        serve("yahooquotes", xml.append("</items></quotes>").toString());
    }

    public static void serve(String path, String body) throws Exception {
        // Started once and reused by every later test in this JVM, along with its folder.
        if (server == null) {
            folder = Files.createTempDirectory("quotes").toFile();
            server = new QuotesServer(folder);
        }
        File file = new File(folder, path);
        // Creates the folders for paths that contain them.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body.getBytes("UTF-8"));
        // Process-wide, and used by every HttpsURLConnection opened after this, so the app's
        // fetches go through the server's client socket factory.
        HttpsURLConnection.setDefaultSSLSocketFactory(server.clientSocketFactory());
        System.setProperty("forex.quotes.url", server.url("/yahooquotes?token=test"));
        System.setProperty("forex.broker.url", server.url("/v1/webview/init?_format=json"));
    }

    /** Points the app at a port where nothing listens. */
    public static void serverDown() {
        // Port 1 refuses connections, so a fetch fails at once instead of waiting for a timeout.
        System.setProperty("forex.quotes.url", "https://localhost:1/yahooquotes");
        System.setProperty("forex.broker.url", "https://localhost:1/v1/webview/init");
    }

    /** Lets a rates load of the fragment finish and runs what it posted to the main thread. */
    public static void awaitLoad(RatesBaseFragment fragment) throws InterruptedException {
        // At most 500 × 10 ms = 5 s. It does not fail on timeout; callers check isLoading. The
        // last idle runs what the load posted as it ended.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!fragment.isLoading) break;
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Every field is set as a new process would find it. The server is left down, so only a later
     * serveQuotes lets a fetch succeed.
     */
    public static void reset() throws Exception {
        set(AppSettings.class, "instance", null);
        set(RateCache.class, "instance", null);
        set(TrackingService.class, "instance", null);
        set(RatesAdapter.class, "currencies", null);
        set(RatesAdapter.class, "selectedPosition", -1);
        set(RatesAdapter.class, "selectedCurrency", "");
        set(RatesAdapter.class, "layoutMode", 0);
        RatesAdapter.mainControlsVisible = true;
        RatesBaseFragment.allCurrencies = null;
        set(RatesWidget.class, "prefs", null);
        set(RatesWidget.class, "leftArrowRes", 0);
        set(RatesWidget.class, "rightArrowRes", 0);
        set(RatesWidget.class, "pendingClick", 0);
        RatesWidget.refreshRequested = false;
        // Material's Snackbar queue, so that no earlier test's Snackbar stands before a new one.
        set(Class.forName("com.google.android.material.snackbar.SnackbarManager"), "snackbarManager", null);
        serverDown();
    }

    /** Sets a static field, such as a singleton's instance, as a new process would find it. */
    public static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        // Needed for private fields. A static final field would still refuse the set.
        field.setAccessible(true);
        field.set(null, value);
    }
}
