/*
 * Wraps the default SharedPreferences and copies selected values into AppSettings. On startup,
 * initSettings writes defaults for any missing keys, bumps the launch counter and then loads
 * everything through loadSettings. Writes use apply(), which persists asynchronously.
 */
package app.forex;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Set;

public class PreferencesManager {
    private SharedPreferences prefs;

    /**
     * Used as the stored recommended_block_status only when that key is first created.
     */
    public int blockStatus=0;

    public PreferencesManager(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Falls back to "USD", the CurrencyCatalog default set, true, false and 0 when a key is
     * absent.
     */
    public static void loadSettings(SharedPreferences sharedPrefs) {
        AppSettings appSettings = AppSettings.getInstance();

        appSettings.currentCurrency = sharedPrefs.getString("current_currency", "USD");
        appSettings.checkedCurrencies = sharedPrefs.getStringSet("checkedCurrencies", CurrencyCatalog.defaultCurrencies);
        appSettings.ratesUpdateEnabled = sharedPrefs.getBoolean("enable_rates_update", true);
        appSettings.swipesEnabled = sharedPrefs.getBoolean("enable_swipes", false);
        appSettings.recommendedBlockStatus = sharedPrefs.getInt("recommended_block_status", 0);
    }

    /**
     * Applying an empty editor writes nothing new. Its real effect is to reload the stored values
     * into AppSettings.
     */
    public void saveSettings() {
        prefs.edit().apply();
        loadSettings(prefs);
    }

    public int readInt(String key) {
        return prefs.getInt(key,0);
    }

    public void writeBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean(key, value);
        editor.apply();
    }

    public void initDefaults() {
        initSettings(false);
    }

    /**
     * forceDefaults resets the currency set, the update and swipe flags and the current currency.
     * It does not reset the block status or the launch counter.
     */
    public void initSettings(boolean forceDefaults) {
        boolean prefsChanged = false;

        // Создаем наборы валют по умолчанию и сохраняем
        if (!prefs.contains("checkedCurrencies") || forceDefaults) {
            this.writeStringSet("checkedCurrencies", CurrencyCatalog.defaultCurrencies);
            prefsChanged = true;
        }

        // Автообновление курсов валют
        if (!prefs.contains("enable_rates_update") || forceDefaults) {
            this.writeBoolean("enable_rates_update", true);
            prefsChanged = true;
        }

        // Управление свайпами
        if (!prefs.contains("enable_swipes") || forceDefaults) {
            this.writeBoolean("enable_swipes", false);
            prefsChanged = true;
        }

        // Текущая валюта (по умолчанию доллар)
        if (!prefs.contains("current_currency") || forceDefaults) {
            this.writeString("current_currency", "USD");
            prefsChanged = true;
        }

        // Рекомендуемый блок
        if (!prefs.contains("recommended_block_status")) {
            // Written even when forceDefaults is true, but only if the key is missing, and it does
            // not set prefsChanged.
            this.writeInt("recommended_block_status", blockStatus);
        }

        // Кол-во запусков приложения
        if (!prefs.contains("launchCounter")) {
            this.writeInt("launchCounter", 0);
            AppSettings.getInstance().launchCounter=0;
        } else {
            // Every call increments the counter. Example: a stored value of 4 becomes 5 in both
            // the preferences and AppSettings. A first run stores 0.
            int lastCounter = this.readInt("launchCounter");

            this.writeInt("launchCounter", lastCounter + 1);
            AppSettings.getInstance().launchCounter=lastCounter+1;
        }

        // Both branches end in loadSettings, because saveSettings also calls it.
        if (prefsChanged) {
            // Сохраняем настройки
            this.saveSettings();
        } else {
            // Загружаем настройки
            loadSettings(prefs);
        }

    }

    public void writeInt(String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Runs on a new thread, so AppSettings.recommendedBlockStatus is updated after this method
     * returns.
     */
    public void saveBlockStatusAsync(final int status) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                writeInt("recommended_block_status", status);
                saveSettings();
            }
        }).start();
    }

    public void writeString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(key, value);
        editor.apply();
    }

    public void writeStringSet(String key, Set<String> value) {
        SharedPreferences.Editor editor = prefs.edit();

        editor.putStringSet(key, value);
        editor.apply();
    }
}
