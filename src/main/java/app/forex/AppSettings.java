/*
 * Holds mutable app-wide state in one lazily created shared object. PreferencesManager copies
 * stored preferences into several of these fields. Callers read and write the public fields
 * directly, and getInstance is the only synchronized access.
 */
package app.forex;

import java.util.HashSet;
import java.util.Set;

public class AppSettings {
    private static AppSettings instance;

    public boolean ratesUpdateEnabled;
    public boolean swipesEnabled;
    public boolean ratesLocked=false;
    public float frontRate;
    public float backRate;
    public boolean ratesFetching;
    public String currentCurrency = "";
    public boolean refreshOnResume = false;
    public String lastUpdateTime = "";
    public boolean isLoading = false;
    public boolean hasError = false;
    public boolean recommendationEnabled = false;
    public Set<String> checkedCurrencies = new HashSet<>();
    public boolean allCurrenciesChanged = true;
    public boolean selectionReset = false;
    public boolean customOrder = false;
    public boolean itemsLocked = false;
    public int launchCounter = 0;
    public int recommendedBlockStatus = 0;

    protected AppSettings()
    {
        // Exists only to defeat instantiation.
    }

    /**
     * Synchronized so that two threads making the first call at the same moment still end up with
     * a single instance. Every later call returns that same object.
     */
    public static synchronized AppSettings getInstance()
    {
        if (instance == null) {
            instance = new AppSettings();
        }

        return instance;
    }
}
