/*
 * Loads currency rates off the main thread and switches the rates screen between its loading,
 * list, network-error and empty panels. loadRates reads RateCache unless a network fetch is forced
 * or the cache is empty. Otherwise it downloads through CurrencyFetcher, falls back to a cached
 * XML file when the download fails, parses and stores the result, and stamps the update time.
 * Results and failures are posted back to the UI thread, where finishLoading and the show methods
 * pick one visible panel through hideStates. Subclasses must assign the view fields and rootView
 * before any load runs, since the show methods use them directly.
 */
package ui.rates;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import base.BaseFragment;

import app.rates.cache.RateCache;
import app.forex.AppSettings;
import app.forex.CurrencyFetcher;
import app.forex.RateParser;
import model.CurrencyRate;
import model.DownloadResult;
import app.rates.RatesAdapter;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.jaldalia.forexcurrencies.R;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class RatesBaseFragment extends BaseFragment {

    /**
     * Keeps loadRates from starting a second worker while one runs; it is set on the calling
     * thread before the worker starts and cleared by the worker at its very end, including after a
     * failure.
     */
    public boolean isLoading = false;
    public RatesAdapter ratesAdapter;
    public LinearLayoutManager layoutManager;

    public View rootView;

    public LinearLayout pairsLayout;
    public TextView currencyNameText;
    public ImageView bigFlagImage;
    public FloatingActionButton settingsFab;
    public RecyclerView ratesRecyclerView;
    public SwipeRefreshLayout swipeRefresh;

    public RelativeLayout loadingLayout;
    public LinearLayout networkErrorLayout;
    public LinearLayout emptyLayout;

    /**
     * Static, so all instances share it; it is only reassigned after a network parse, and only
     * while AppSettings.allCurrenciesChanged is set.
     */
    public static ArrayList<String> allCurrencies;

    /**
     * Hides all four state panels so that each show method can then reveal exactly one; the null
     * checks let it run before the subclass has looked up every view.
     */
    private void hideStates() {
        if (loadingLayout != null)
            loadingLayout.setVisibility(View.GONE);
        if (pairsLayout != null)
            pairsLayout.setVisibility(View.GONE);
        if (networkErrorLayout != null)
            networkErrorLayout.setVisibility(View.GONE);
        if (emptyLayout != null)
            emptyLayout.setVisibility(View.GONE);
    }

    /**
     * Touches views, so callers on the worker thread post it through runOnUiThread; on failure it
     * swaps to the error panel and passes source on for the reload button, and in both cases it
     * stops the swipe indicator.
     */
    public void finishLoading(boolean success, String source){
        if (!success)
            showNetworkError(source);
        swipeRefresh.setRefreshing(false);
    }

    /**
     * forceNetwork bypasses a non-empty cache; skipLoading leaves the current panel in place, for
     * refreshes whose progress shows in the swipe indicator instead. The two AppSettings flags are
     * set even when the call then returns early because a load is already running.
     */
    public void loadRates(final boolean forceNetwork, final boolean skipLoading) {
        AppSettings.getInstance().ratesLocked=true;
        AppSettings.getInstance().ratesFetching=true;
        if (isLoading)
            return;
        isLoading = true;
        System.out.println("Lock rates enabled");
        if (!skipLoading)
            showLoading();
        // The worker does all cache, network and file work; every view change inside it is posted
        // back to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                System.out.println("----------------- RATES GET DATA -----------------");
                ArrayList<CurrencyRate> rates = new ArrayList<>();
                try {
                    RateCache cache = RateCache.getInstance();
                    // Example: loadRates(false, true) with 30 cached entries returns them with no
                    // network access and skips the parse and time-stamp steps below.
                    if (cache.size()>0 && !forceNetwork) {
                        System.out.println("Source: Get items from cache");
                        rates = cache.getConvertibleEntries(getContext());
                    } else {
                        System.out.println("Source: Get items from internet");
                        DownloadResult result = (new CurrencyFetcher()).getQuotesWithCache(getContext());
                        // When the cached file is absent the error is posted right away; opening
                        // the file below then throws, and the inner catch posts the error as well.
                        if (!result.success) {
                            System.out.println("Error: Connection error");
                            try {
                                if (!(new File(getContext().getFilesDir() + "/Folder/cachedCurrencies.xml")).exists()) {
                                    final Activity activity = getActivity();
                                    if (activity != null) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                finishLoading(false, "rates");
                                            }
                                        });
                                    }
                                }
                                // offline mode, load from cache instead
                                File f = new File(getContext().getFilesDir() + "/Folder/cachedCurrencies.xml");
                                // The file contents replace the failed body and success is set, so
                                // the parse step below handles them like a fresh download.
                                try (FileInputStream inputStream = new FileInputStream(f)) {
                                    result.body = CurrencyFetcher.readStream(inputStream);
                                }
                                result.success = true;
                                // The Snackbar is attached to the activity's content view, which
                                // needs getContext() to be the hosting Activity; its action has an
                                // empty listener, so tapping it just dismisses the message.
                                Snackbar snackbar = Snackbar
                                        .make(((Activity) getContext()).getWindow().getDecorView().findViewById(android.R.id.content), R.string.loaded_from_cache, 6000);
                                snackbar.getView().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
                                snackbar.setActionTextColor(Color.WHITE);

                                snackbar.setAction(R.string.ok, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                    }
                                });
                                snackbar.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                                final Activity activity = getActivity();
                                if (activity != null) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            finishLoading(false, "rates");
                                        }
                                    });
                                }
                            }
                        }
                        // This runs even when both the download and the file fallback failed.
                        // result.body may then be empty, and an exception here reaches the outer
                        // catch, which reports the error.
                        System.out.println("Action: Save items to cache from internet");
                        RateParser parser = new RateParser();
                        // Parsed rates are written into the cache and then read back through
                        // getConvertibleEntries, so the network path yields the same kind of list
                        // as the cache path.
                        cache.updateRates(parser.cacheAndParseRates(result.body, getContext()), getContext());
                        rates = cache.getConvertibleEntries(getContext());
                        if (AppSettings.getInstance().allCurrenciesChanged) {
                            // The flag is cleared before the list is rebuilt, so the currency list
                            // is refreshed once per change.
                            AppSettings.getInstance().allCurrenciesChanged=false;
                            allCurrencies = cache.getCurrencyCodes();
                        }
                        Calendar currTime = Calendar.getInstance();
                        // Formats the local time as, for example, 14:05:09; Locale.ENGLISH keeps
                        // the digits ASCII. The value is kept on AppSettings so that rebuilt views
                        // can show it again.
                        SimpleDateFormat formatterTime = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
                        final String updateTime = formatterTime.format(currTime.getTime());
                        AppSettings.getInstance().lastUpdateTime =updateTime;

                        getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            TextView toolbarUpdateTime = rootView.findViewById(R.id.tv_update_time);
                                            toolbarUpdateTime.setText(updateTime);
                                        }
                                    });
                    }
                    // An empty result is posted too: showRates then shows the empty panel in place
                    // of the loading one.
                    if (rates!=null){
                        // A detached fragment has no activity, so the result is dropped and no
                        // panel changes.
                        final Activity activity = getActivity();
                        if (activity!=null) {
                            final ArrayList<CurrencyRate> ratesFinal = rates;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The order matters: the indicator stops, the list panel
                                    // becomes visible, and then showRates either fills the adapter
                                    // or replaces the list panel with the empty one.
                                    finishLoading(true,"rates");
                                    showRatesList();
                                    showRates(ratesFinal);
                                }
                            });
                        }
                    }

                } catch (Exception e) {
                    // Any exception from the cache, parse or UI steps lands here; the inner try
                    // catches the NullPointerException thrown when getActivity() returns null.
                    AppSettings.getInstance().ratesFetching=false;
                    e.printStackTrace();
                    try {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finishLoading(false, "rates");
                            }
                        });
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // Runs after both the success and the failure paths, so the isLoading guard is
                // always released.
                System.out.println("Lock rates: disabled");
                isLoading=false;
                AppSettings.getInstance().ratesFetching=false;
            }
        }).start();
    }

    /**
     * The caller checks for null, but an empty list is handled here by switching to the empty
     * panel instead of clearing the adapter.
     */
    public void showRates(ArrayList<CurrencyRate> rates) {
        if (rates.size() == 0)
            showEmptyState();
        else {
            ratesAdapter.setCurrencies(rates);
        }
    }

    public void showRatesList() {
        hideStates();
        if (pairsLayout != null)
            pairsLayout.setVisibility(View.VISIBLE);
        // When getActivity() is null the exception is printed and the list panel stays visible
        // without its entry animation.
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Animation bottomUp = AnimationUtils.loadAnimation(getContext(),
                            R.anim.content_appear);
                    ratesRecyclerView.startAnimation(bottomUp);
                }
            });
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Unlike hideStates this does no null check, so loadingLayout must already be bound.
     */
    public void showLoading() {
        hideStates();
        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The reload listener is replaced on each call; only the "rates" source triggers a reload,
     * which forces the network and shows the loading panel.
     */
    public void showNetworkError(final String source) {
        hideStates();
        networkErrorLayout.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.reload_network_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (source.equals("rates"))
                    loadRates(true, false);
            }
        });
    }

    public void showEmptyState() {
        hideStates();
        if (emptyLayout != null)
            emptyLayout.setVisibility(View.VISIBLE);
    }

}
