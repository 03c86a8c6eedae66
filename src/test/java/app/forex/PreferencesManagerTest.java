/*
 * Exercises PreferencesManager against the default SharedPreferences, checking what initDefaults,
 * initSettings and saveBlockStatusAsync load into the AppSettings singleton and what they store.
 * Each test begins with TestApp.reset. Keys are then written straight through the preferences
 * editor to stand for values a user changed between launches.
 */
package app.forex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.TestApp;

@RunWith(RobolectricTestRunner.class)
public class PreferencesManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The same store PreferencesManager reads, so values put here with edit() are what the next
     * initDefaults or initSettings sees.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
    }

    @Test
    public void firstRunStoresDefaultsAndLaterLaunchesCount() {
        // This first initDefaults finds no stored settings, and the asserts below pin the defaults
        // it loads, including a launch counter that starts at 0.
        new PreferencesManager(context).initDefaults();

        AppSettings settings = AppSettings.getInstance();
        assertEquals(CurrencyCatalog.defaultCurrencies, settings.checkedCurrencies);
        assertEquals("USD", settings.currentCurrency);
        assertTrue(settings.ratesUpdateEnabled);
        assertFalse(settings.swipesEnabled);
        assertEquals(0, settings.launchCounter);
        assertEquals(0, settings.recommendedBlockStatus);

        // apply() updates the in-memory preferences at once, so the second initDefaults below
        // already sees EUR and swipes on.
        prefs.edit().putString("current_currency", "EUR").putBoolean("enable_swipes", true).apply();
        // A second launch raises the counter from 0 to 1 and loads the stored user values instead
        // of defaults. The asserts read the reference taken earlier, so they pass only if the
        // singleton's fields are updated in place.
        new PreferencesManager(context).initDefaults();
        assertEquals(1, settings.launchCounter);
        assertEquals("EUR", settings.currentCurrency);
        assertTrue(settings.swipesEnabled);
    }

    @Test
    public void forcedDefaultsKeepTheCounterAndTheBlockStatus() throws Exception {
        PreferencesManager manager = new PreferencesManager(context);
        manager.initDefaults();
        prefs.edit().putString("current_currency", "EUR").putInt("recommended_block_status", 1).apply();

        // Forcing defaults turns EUR back into USD, yet the asserts show the launch counter and
        // the block status of 1 written above survive it.
        manager.initSettings(true);

        AppSettings settings = AppSettings.getInstance();
        assertEquals("USD", settings.currentCurrency);
        assertEquals(1, settings.launchCounter);
        assertEquals(1, settings.recommendedBlockStatus);
    }

    @Test
    public void blockStatusIsStoredInTheBackground() throws Exception {
        PreferencesManager manager = new PreferencesManager(context);
        manager.initDefaults();

        manager.saveBlockStatusAsync(1);

        // Polls at most 200 times at 10 ms, about two seconds, because the status is saved on
        // another thread. The loop ends early once AppSettings shows 1.
        for (int i = 0; i < 200 && AppSettings.getInstance().recommendedBlockStatus != 1; i++) Thread.sleep(10);
        assertEquals(1, AppSettings.getInstance().recommendedBlockStatus);
        // The value must reach the stored preferences too, not only the in-memory settings.
        assertEquals(1, prefs.getInt("recommended_block_status", 0));
    }
}
