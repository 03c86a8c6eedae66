/*
 * Drives the rates screen through the support Screen wrapper. It covers the keypad converter
 * inside a row, the chart link of each currency pair, swipe removal with undo, drag reordering
 * that survives reloads and restarts, and the rating block on the third launch. setUp serves five
 * quotes priced against USD and checks USD, EUR, GBP and JPY. The current currency, USD unless a
 * test changes it, gets no row of its own, so rows start at EUR. tearDown closes every opened
 * screen so one test's activities don't reach the next.
 */
package app.rates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldalia.forexcurrencies.Activity.GraphWebActivity;
import com.jaldalia.forexcurrencies.R;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.forex.AppSettings;
import app.swipe.SwipeCallback;
import support.Screen;
import support.TestApp;

@RunWith(RobolectricTestRunner.class)
public class RateRowsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        // EUR at 0.5 per USD is what makes 1 EUR convert to 2 USD in the keypad test, and AUD is
        // only checked in the chart test.
        TestApp.serveQuotes("USD", "1.0", "EUR", "0.5", "GBP", "0.25", "JPY", "100", "AUD", "1.25");
        prefs.edit().putStringSet("checkedCurrencies", new HashSet<>(Arrays.asList("USD", "EUR", "GBP", "JPY"))).commit();
    }

    @After
    public void tearDown() throws InterruptedException {
        Screen.closeAll();
    }

    @Test
    public void aTappedRowConvertsWhatTheKeypadTypes() throws Exception {
        Screen screen = new Screen();
        // Row 0 is EUR, since USD is the base.
        View row = screen.list().getChildAt(0);

        row.performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.calculator_layout).getVisibility());
        // Types 12.5 EUR, and the right field shows 12.5 × 2 = 25.0 USD.
        press(row, R.id.num1, R.id.num2, R.id.num_point, R.id.num5);
        assertEquals("12.5", Screen.text(row, R.id.et_count_left));
        assertEquals("25.0", Screen.text(row, R.id.et_count_right));

        // Delete drops the last character, and "12." still converts: 12 × 2 = 24.0.
        press(row, R.id.num_del);
        assertEquals("12.", Screen.text(row, R.id.et_count_left));
        assertEquals("24.0", Screen.text(row, R.id.et_count_right));

        // After the swap the next digit starts a new amount: 4 USD × 0.5 = 2.0 EUR.
        row.findViewById(R.id.iv_swap_icon).performClick();
        assertEquals("USD", Screen.text(row, R.id.tv_currency_left));
        press(row, R.id.num4);
        assertEquals("2.0", Screen.text(row, R.id.et_count_right));

        // A second click on the row collapses the calculator.
        row.performClick();
        assertEquals(View.GONE, row.findViewById(R.id.calculator_layout).getVisibility());
    }

    @Test
    public void theGraphIconOpensTheChartOfItsPair() throws Exception {
        // GBP is the base here, with EUR and AUD checked as rows.
        prefs.edit().putString("current_currency", "GBP")
                .putStringSet("checkedCurrencies", new HashSet<>(Arrays.asList("GBP", "EUR", "AUD"))).commit();
        Screen screen = new Screen();

        row(screen, "AUD").findViewById(R.id.iv_graph_icon).performClick();
        // AUD's icon starts no activity, while EUR's does.
        assertNull(shadowOf(screen.activity).getNextStartedActivity());

        row(screen, "EUR").findViewById(R.id.iv_graph_icon).performClick();
        Intent intent = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(GraphWebActivity.class.getName(), intent.getComponent().getClassName());
        GraphWebActivity chart = Robolectric.buildActivity(GraphWebActivity.class, intent).setup().get();
        // The WebView is the first child of the chart activity's content view.
        WebView webView = (WebView) ((ViewGroup) chart.findViewById(android.R.id.content)).getChildAt(0);
        // The symbol is the row's code followed by the base code.
        assertEquals("https://www.charts.example/api/widgets/chart/?symbol=EURGBP", shadowOf(webView).getLastLoadedUrl());

        // With no active network the icon shows a toast instead of starting the chart.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        row(screen, "EUR").findViewById(R.id.iv_graph_icon).performClick();
        assertNull(shadowOf(screen.activity).getNextStartedActivity());
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSwipeRemovesACurrencyUntilTwoAreLeftAndUndoPutsItBack() throws Exception {
        Screen screen = new Screen();
        SwipeCallback callback = swipeCallback(screen);

        callback.onSwiped(holder(screen, 0), ItemTouchHelper.START);
        // idle() runs work posted to the main looper before the list is read. After that, EUR is
        // gone from the rows, from AppSettings and from the stored set.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("GBP", "JPY"), codes(screen));
        assertFalse(AppSettings.getInstance().checkedCurrencies.contains("EUR"));
        assertFalse(prefs.getStringSet("checkedCurrencies", null).contains("EUR"));

        // The snackbar's action undoes the removal, putting EUR back first and into the stored
        // set.
        screen.activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("EUR", "GBP", "JPY"), codes(screen));
        assertTrue(prefs.getStringSet("checkedCurrencies", null).contains("EUR"));

        callback.onSwiped(holder(screen, 0), ItemTouchHelper.START);
        callback.onSwiped(holder(screen, 0), ItemTouchHelper.START);
        // Two more swipes take EUR and GBP. The base USD counts among the checked pair, so the
        // next swipe is refused at two.
        assertEquals(new HashSet<>(Arrays.asList("USD", "JPY")), AppSettings.getInstance().checkedCurrencies);
        callback.onSwiped(holder(screen, 0), ItemTouchHelper.START);
        assertEquals(new HashSet<>(Arrays.asList("USD", "JPY")), AppSettings.getInstance().checkedCurrencies);
        // The refused swipe leaves the row in the list.
        assertEquals(Arrays.asList("JPY"), codes(screen));
    }

    @Test
    public void withSwipesOnADragReordersAndTheOrderIsKept() throws Exception {
        // With swipes on, each row shows a drag handle and long-press drag is enabled.
        prefs.edit().putBoolean("enable_swipes", true).commit();
        Screen screen = new Screen();
        SwipeCallback callback = swipeCallback(screen);
        assertEquals(View.VISIBLE, screen.list().getChildAt(0).findViewById(R.id.iv_drag_icon).getVisibility());
        assertTrue(callback.isLongPressDragEnabled());

        // Moving row 0 onto row 1 swaps EUR and GBP.
        callback.onMove(screen.list(), holder(screen, 0), holder(screen, 1));
        assertEquals(Arrays.asList("GBP", "EUR", "JPY"), codes(screen));

        shadowOf(screen.activity).clickMenuItem(R.id.reload);
        // The reload runs in the background, and awaitLoad waits for it before the rows are read.
        TestApp.awaitLoad(screen.fragment);
        assertEquals(Arrays.asList("GBP", "EUR", "JPY"), codes(screen));

        // A new process starts with the saved order.
        TestApp.set(RatesAdapter.class, "currencies", null);
        // Nulling the adapter's static currencies field drops the order held in memory, so these
        // rows come from the stored order.
        assertEquals(Arrays.asList("GBP", "EUR", "JPY"), codes(new Screen()));
    }

    @Test
    public void theOrderSavedBesideTheRatingBlockIsKeptAndTheBaseStillSwitches() throws Exception {
        prefs.edit().putBoolean("enable_swipes", true).commit();
        Screen screen = ratingScreen();

        swipeCallback(screen).onMove(screen.list(), holder(screen, 0), holder(screen, 1));
        // The rating block keeps its slot while the rows above it swap.
        assertEquals(Arrays.asList("GBP", "EUR", "rating block", "JPY"), codes(screen));
        shadowOf(screen.activity).clickMenuItem(R.id.reload);
        TestApp.awaitLoad(screen.fragment);
        assertEquals(Arrays.asList("GBP", "EUR", "rating block", "JPY"), codes(screen));
        Screen.closeAll();
        // Closing the screens and clearing the static list makes the next Screen read the saved
        // order, block included.
        TestApp.set(RatesAdapter.class, "currencies", null);
        Screen next = new Screen();
        assertEquals(Arrays.asList("GBP", "EUR", "rating block", "JPY"), codes(next));

        // JPY, below the block, becomes the base and USD takes its place.
        ((android.widget.Spinner) next.activity.findViewById(R.id.spinner_currencies)).setSelection(2, false);
        // The selection change is posted to the main looper, and only after it runs does a reload
        // start for awaitLoad to wait on.
        shadowOf(Looper.getMainLooper()).idle();
        TestApp.awaitLoad(next.fragment);
        assertEquals("JPY", AppSettings.getInstance().currentCurrency);
        // The saved order lives in its own preferences file as comma-separated currency codes; the
        // rating block has no entry in it.
        assertEquals("GBP,EUR,USD", context.getSharedPreferences("order_preferences", Context.MODE_PRIVATE).getString("order", ""));
    }

    @Test
    public void ratingBlockYesThenYesOpensTheStore() throws Exception {
        Screen screen = ratingScreen();
        // On the third launch the block is the third row.
        View block = screen.list().getChildAt(2);

        block.findViewById(R.id.recommended_button_yes).performClick();
        assertEquals(context.getString(R.string.do_you_want_rate_this_app), Screen.text(block, R.id.recommended_title));
        // The second yes answers the rating question, which opens the store page for this package
        // and shows the good-message toast.
        block.findViewById(R.id.recommended_button_yes).performClick();

        assertEquals("market://details?id=com.jaldalia.forexcurrencies",
                shadowOf(screen.activity).getNextStartedActivity().getDataString());
        assertEquals(context.getString(R.string.dialog_good_message), ShadowToast.getTextOfLatestToast());
        assertBlockDismissed(screen);
    }

    @Test
    public void ratingBlockNoThenNoThanksWithAToast() throws Exception {
        Screen screen = ratingScreen();
        View block = screen.list().getChildAt(2);

        block.findViewById(R.id.recommended_button_no).performClick();
        assertEquals(context.getString(R.string.do_you_want_feedback_this_app), Screen.text(block, R.id.recommended_title));
        // The second no answers the feedback question, which opens nothing and shows the
        // bad-message toast.
        block.findViewById(R.id.recommended_button_no).performClick();

        assertNull(shadowOf(screen.activity).getNextStartedActivity());
        assertEquals(context.getString(R.string.dialog_bad_message), ShadowToast.getTextOfLatestToast());
        assertBlockDismissed(screen);
    }

    /** The third launch shows the rating block. */
    private Screen ratingScreen() throws Exception {
        // A stored counter of 2 is what makes the screen opened next show the block.
        prefs.edit().putInt("launchCounter", 2).commit();
        Screen screen = new Screen();
        assertEquals(Arrays.asList("EUR", "GBP", "rating block", "JPY"), codes(screen));
        return screen;
    }

    private void assertBlockDismissed(Screen screen) throws InterruptedException {
        // The dismissed block leaves the list at once, before the stored status is checked.
        assertEquals(Arrays.asList("EUR", "GBP", "JPY"), codes(screen));
        // The status is stored on a thread of its own, which ends by loading it into AppSettings.
        for (int i = 0; i < 200 && AppSettings.getInstance().recommendedBlockStatus != 1; i++) Thread.sleep(10);
        assertEquals(1, prefs.getInt("recommended_block_status", 0));
    }

    private static void press(View row, int... keys) {
        for (int key : keys) {
            // Each press is a single ACTION_UP touch event at (0, 0), which is what the keys react
            // to here.
            row.findViewById(key).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        }
    }

    private static java.util.List<String> codes(Screen screen) {
        java.util.List<String> codes = new java.util.ArrayList<>();
        // Row text starts with the three-letter code, while the rating block's text starts with
        // "rating" and is kept whole.
        for (String row : screen.rows()) codes.add(row.startsWith("rating") ? row : row.substring(0, 3));
        return codes;
    }

    private static View row(Screen screen, String code) {
        RecyclerView list = screen.list();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Matches on the big code label and fails the test if no laid-out row has that code.
            if (code.equals(((TextView) list.getChildAt(i).findViewById(R.id.tf_currency_big)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + code);
    }

    private static RecyclerView.ViewHolder holder(Screen screen, int position) {
        // Gives null for a position that is not laid out.
        return screen.list().findViewHolderForAdapterPosition(position);
    }

    private static SwipeCallback swipeCallback(Screen screen) throws Exception {
        RecyclerView list = screen.list();
        // ItemTouchHelper keeps its callback in the private field mCallback, so it is read by
        // reflection from whichever decoration is the helper.
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
                callback.setAccessible(true);
                return (SwipeCallback) callback.get(list.getItemDecorationAt(i));
            }
        }
        throw new AssertionError("no ItemTouchHelper");
    }
}
