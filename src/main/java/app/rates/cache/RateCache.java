/*
 * Process-wide cache of the latest CurrencyRate list. For each entry it keeps a "medium" rate, the
 * last one seen, and a "prev" rate, the one before the last change. These rates live as ":"-joined
 * strings in fields and SharedPreferences and as static arrays indexed like the entries.
 * updateRates must run before getConvertibleEntries, because the conversion reads prevRateValues
 * by entry position. The conversion keeps the checked currencies other than the base currency and
 * expresses each relative to the base. It marks each with an up or down arrow by comparing its
 * ratio against the ratio of the previous rates.
 */
package app.rates.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.forex.AppSettings;

import model.CurrencyRate;

public class RateCache {
    private static RateCache instance;
    private static Object lock = new Object();
    /**
     * ":"-joined previous rates, in entry order; filled from preferences when empty.
     */
    private String prevRates;
    /**
     * ":"-joined last seen rates, in entry order; written back to preferences on each update.
     */
    private String mediumRates;
    private ArrayList<CurrencyRate> entries;

    /**
     * Set by updateRates; index i belongs to entry i.
     */
    public static String[] mediumRateValues, prevRateValues;

    /**
     * Private so that getInstance hands out the only instance.
     */
    private RateCache() {
        this.entries = new ArrayList<>();
    }

    public void clear() {
        this.entries.clear();
    }

    public ArrayList<CurrencyRate> getConvertibleEntries(Context context) {
        Set<String> set = AppSettings.getInstance().checkedCurrencies;
        List<String> list = new ArrayList<>(set);
        ArrayList<CurrencyRate> convertibleEntries = new ArrayList<>();
        ArrayList<CurrencyRate> convertedEntries;
        String currency = AppSettings.getInstance().currentCurrency;

        for (int i = 0; i < size(); i++) {
            // Keeps an entry only if its code is among the checked currencies and is not the base
            // currency.
            if (list.indexOf(this.entries.get(i).code) != -1 && !currency.equals(this.entries.get(i).code)) {
                convertibleEntries.add(this.entries.get(i));
            }
        }

        // currency conversion
        convertedEntries = buildConvertedList(convertibleEntries, context);
        return convertedEntries;
    }

    private ArrayList<CurrencyRate> buildConvertedList(ArrayList<CurrencyRate> currencyRates, Context context) {
        // getIdentifier returns 0 when no drawable has that name.
        int arrowDown = context.getResources().getIdentifier("currency_down", "drawable", "com.jaldalia.forexcurrencies");
        int arrowUp = context.getResources().getIdentifier("currency_up", "drawable", "com.jaldalia.forexcurrencies");
        String baseCurrency = AppSettings.getInstance().currentCurrency; // base currency

        // Position of the base currency in entries; that same position indexes prevRateValues.
        int i = -1;
        for (int k = 0; k < this.size(); k++) {
            if (this.entries.get(k).code.equals(baseCurrency)) {
                i = k;
                break;
            }
        }
        float baseCurrencyRate = this.entries.get(i).rate;
        float baseCurrencyPrevRate = Float.valueOf(RateCache.prevRateValues[i]);

        ArrayList<CurrencyRate> convertedList = new ArrayList<>();
        for (int k = 0; k < currencyRates.size(); k++) {
            CurrencyRate convertedCurrencyRate = new CurrencyRate();
            convertedCurrencyRate.code = currencyRates.get(k).code;

            // convert
            convertedCurrencyRate.rate = baseCurrencyRate / currencyRates.get(k).rate;
            // The code's position in entries is also its position in prevRateValues.
            int indexToSearchIn = indexOfCurrency(convertedCurrencyRate.code);
            float convertedCurrencyPrevRate = Float.valueOf(RateCache.prevRateValues[indexToSearchIn]);
            // With a base previous rate of 2.0 and a target previous rate of 5.0, the earlier
            // ratio is 0.4. A current ratio of 0.5 gets the up arrow, and so does an unchanged
            // ratio; only a strictly lower one gets the down arrow.
            if (convertedCurrencyRate.rate < baseCurrencyPrevRate / convertedCurrencyPrevRate) {
                convertedCurrencyRate.iconResId = arrowDown;
            }
            else {
                convertedCurrencyRate.iconResId = arrowUp;
            }

            // If the down arrow's lookup gave 0, the entry shows the up arrow instead.
            if(convertedCurrencyRate.iconResId == 0)
            {
                convertedCurrencyRate.iconResId = arrowUp;
            }
            convertedList.add(convertedCurrencyRate);
        }
        return convertedList;
    }

    /**
     * Linear scan by code; returns -1 when the code is absent.
     */
    private int indexOfCurrency(String code)
    {
        for (int i = 0; i < this.entries.size(); i++)
            if(code.equals(this.entries.get(i).code))
            {
                return i;
            }
        return -1;
    }

    public int size() {
        return this.entries.size();
    }

    public ArrayList<String> getCurrencyCodes() {
        ArrayList<String> codes = new ArrayList<>();
        for (int i = 0; i < this.size(); i++) {
            codes.add(this.entries.get(i).code);
        }

        return codes;
    }

    /**
     * The null check is repeated inside the lock so that two threads passing the first check
     * together create only one instance.
     */
    public static RateCache getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new RateCache();
                }
            }
        }

        return instance;
    }

    /**
     * Null, an empty string and the literal text "null" all count as unusable.
     */
    private static boolean isUsableRates(String r) {
        return r != null && !r.isEmpty() && !r.equals("null");
    }

    /**
     * Replaces the entries, then shifts the stored rates: any rate that changed since the last
     * update has its old value moved into prev.
     */
    public void updateRates(ArrayList<CurrencyRate> currencyRates, Context c) {
        // clear current entries
        this.entries.clear();

        // add these
        this.entries.addAll(currencyRates);

        // if rates are unusable, load them from the preferences
        if (!RateCache.isUsableRates(this.mediumRates)) {
            // Same preference file and keys as the save at the end of updateRates.
            SharedPreferences sp = c.getSharedPreferences("cache_preferences", Context.MODE_PRIVATE);
            this.mediumRates = sp.getString("cacheMediumRates", "");
        }

        if (!RateCache.isUsableRates(this.prevRates)) {
            SharedPreferences sp = c.getSharedPreferences("cache_preferences", Context.MODE_PRIVATE);
            this.prevRates = sp.getString("cachePrevRates", "");
        }

        // With nothing stored, or with a stored count other than the entries' (the quotes gained or
        // lost a currency), both rate strings are set to the current rates joined by ":", e.g.
        // rates 1.0 and 2.5 give "1.0:2.5"; this needs at least one entry.
        if (this.mediumRates.equals("") || this.mediumRates.split(":").length != this.entries.size()) {
            // no usable cached rates: build them from the current entries
            this.mediumRates = "";
            for (int i = 0; i < this.entries.size() - 1; i++) {
                this.mediumRates += this.entries.get(i).rate + ":";
            }

            // Medium and prev get the same string, so on a fresh start every rate shows no change.
            this.prevRates = this.mediumRates += this.entries.get(this.entries.size() - 1).rate;
        }

        mediumRateValues = this.mediumRates.split(":");
        prevRateValues = this.prevRates.split(":");

        for (int i = 0; i < this.entries.size(); i++) {
            float nowRate = this.entries.get(i).rate;
            // The stored string has as many values as entries.
            float mediumRate = Float.parseFloat(mediumRateValues[i]);
            if (nowRate != mediumRate) {
                // Medium 1.0 and a current rate of 1.2 give prev "1.0" and medium "1.2"; an
                // unchanged rate keeps its older prev.
                prevRateValues[i] = mediumRateValues[i];

                mediumRateValues[i] = String.valueOf(this.entries.get(i).rate);
            }
        }

        // Both strings follow the arrays and are stored, so the next load, even after a restart,
        // compares against the latest change.
        this.mediumRates = TextUtils.join(":", mediumRateValues);
        this.prevRates = TextUtils.join(":", prevRateValues);
        // apply writes the preferences in the background without waiting.
        c.getSharedPreferences("cache_preferences", Context.MODE_PRIVATE).edit()
                .putString("cacheMediumRates", this.mediumRates)
                .putString("cachePrevRates", this.prevRates)
                .apply();
    }
}
