package app.forex;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The currencies the app knows, the ones checked on first run, and the pairs that have a chart.
 */
public class CurrencyCatalog {
    /**
     * Also the widget's spinner choices, so its default codes EUR, RUB and USD must stay in this
     * list.
     */
    public static final List<String> supportedCurrencies = Arrays.asList(
            "AUD", "CAD", "CHF", "CNY", "EUR", "GBP", "HKD", "JPY", "NZD", "PLN", "RUB", "SEK", "TRY", "USD");

    /**
     * A HashSet, so iterating it does not follow the order written here.
     */
    public static final Set<String> defaultCurrencies = new HashSet<>(Arrays.asList(
            "USD", "AUD", "CAD", "CHF", "EUR", "GBP", "JPY", "NZD", "RUB"));

    public static final List<String> availablePairs = Arrays.asList(
            "EURUSD", "GBPUSD", "USDJPY", "USDCHF", "AUDUSD", "USDCAD", "NZDUSD", "USDRUB", "EURGBP", "EURJPY");

    /**
     * Replaced by CurrencyFetcher.fetchRegistrationUrl when the broker answers with one.
     */
    public static String registrationUrl = "";
}
