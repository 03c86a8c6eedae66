package app.forex;

import java.util.HashSet;
import java.util.Set;

/**
 * Lazily created process-wide singleton. Only getInstance is synchronized; reads and writes to the
 * fields are not.
 */
public class AppSettings {
    private static AppSettings instance;

    public boolean ratesUpdateEnabled;
    public boolean swipesEnabled;
    public boolean flagE=false;
    public float valueN;
    public float valueO;
    public boolean flagL;
    public String currentCurrency = "";
    public boolean flagB = false;
    public String textF = "";
    public boolean flagG = false;
    public boolean flagH = false;
    public boolean flagI = false;
    public Set<String> checkedCurrencies = new HashSet<>();
    public boolean flagK = true;
    public boolean flagM = false;
    public boolean flagP = false;
    public int launchCounter = 0;
    public int recommendedBlockStatus = 0;

    protected AppSettings()
    {
        // Exists only to defeat instantiation.
    }

    public static synchronized AppSettings getInstance()
    {
        if (instance == null) {
            instance = new AppSettings();
        }

        return instance;
    }
}
