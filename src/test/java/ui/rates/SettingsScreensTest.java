/*
 * Checks that changes made in the two settings screens reach the rates screen. setUp checks USD,
 * EUR and GBP in the default preferences, while the server also quotes the unchecked CNY. Each
 * test opens the rates screen, changes settings in the activity it starts, and destroys that
 * activity. It then pauses and resumes the rates screen so that it reloads with the change.
 * tearDown closes every screen.
 */
package ui.rates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import com.jaldalia.forexcurrencies.Activity.SettingsActivity;
import com.jaldalia.forexcurrencies.Activity.SettingsMenuActivity;
import com.jaldalia.forexcurrencies.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.forex.AppSettings;
import support.Screen;
import support.TestApp;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        TestApp.serveQuotes("USD", "1.0", "EUR", "0.5", "GBP", "0.25", "CNY", "7");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putStringSet("checkedCurrencies", new HashSet<>(Arrays.asList("USD", "EUR", "GBP"))).commit();
    }

    @After
    public void tearDown() throws InterruptedException {
        Screen.closeAll();
    }

    @Test
    public void theFabOpensTheCurrencyListAndItsChoiceReachesTheRatesScreen() throws Exception {
        Screen screen = new Screen();

        screen.activity.findViewById(R.id.fabSettings).performClick();
        Intent intent = shadowOf(screen.activity).getNextStartedActivity();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        // The preference list is taken as the first child of the content frame.
        ListView list = (ListView) ((ViewGroup) settings.get().findViewById(android.R.id.content)).getChildAt(0);
        // CNY is listed although unchecked, and position 1, EUR, starts checked.
        assertEquals(Arrays.asList("USD", "EUR", "GBP", "CNY"), items(list));
        assertTrue(list.isItemChecked(1));

        // Each click toggles an item, so EUR is unchecked and CNY checked, leaving USD, GBP and
        // CNY.
        shadowOf(list).performItemClick(1);
        shadowOf(list).performItemClick(3);
        settings.pause().stop().destroy();
        screen.controller.pause().resume();
        TestApp.awaitLoad(screen.fragment);

        // With USD as the base, CNY gives 1 / 7 = 0.142857, shown as 0.1429, with back value
        // 7.0000, and EUR has no row.
        assertEquals(Arrays.asList("GBP/USD 4.0000 0.2500 up", "CNY/USD 0.1429 7.0000 up"), screen.rows());
        // The spinner lists the checked currencies in code order.
        assertEquals(Arrays.asList("CNY", "GBP", "USD"), items((Spinner) screen.activity.findViewById(R.id.spinner_currencies)));
    }

    @Test
    public void theMenuSettingsTurnSwipesOnAndAutoUpdateOff() throws Exception {
        Screen screen = new Screen();
        // With swipes off, the first row's drag handle starts invisible.
        assertEquals(View.INVISIBLE, screen.list().getChildAt(0).findViewById(R.id.iv_drag_icon).getVisibility());

        shadowOf(screen.activity).clickMenuItem(R.id.settings);
        Intent intent = shadowOf(screen.activity).getNextStartedActivity();
        ActivityController<SettingsMenuActivity> menu = Robolectric.buildActivity(SettingsMenuActivity.class, intent).setup();
        ((CheckBoxPreference) menu.get().findPreference("enable_swipes")).setChecked(true);
        ((CheckBoxPreference) menu.get().findPreference("enable_rates_update")).setChecked(false);
        menu.pause().stop().destroy();

        // A 20 ms period would fit several timer loads into the 200 ms wait below if auto-update
        // were still on.
        screen.fragment.refreshIntervalMs = 20;
        screen.controller.pause().resume();
        TestApp.awaitLoad(screen.fragment);

        assertTrue(AppSettings.getInstance().swipesEnabled);
        assertEquals(View.VISIBLE, screen.list().getChildAt(0).findViewById(R.id.iv_drag_icon).getVisibility());
        // No timer reloads the changed prices.
        TestApp.serveQuotes("USD", "1.0", "EUR", "0.25", "GBP", "0.25");
        Thread.sleep(200);
        TestApp.awaitLoad(screen.fragment);
        // The first row still shows EUR at 0.5, so no timer load ran after the quotes changed.
        assertEquals("EUR/USD 2.0000 0.5000 up", screen.rows().get(0));
    }

    /**
     * Reads each item as a String in adapter order; an adapter holding other item types makes the
     * cast throw.
     */
    private static List<String> items(android.widget.AdapterView<?> view) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) items.add((String) view.getAdapter().getItem(i));
        return items;
    }
}
