/*
 * Builds the rates screen: initViews inflates the layout, binds the view fields the base class
 * needs, and sets up the list's adapter, swipe handling, divider and scroll-driven settings
 * button, then starts a load and builds the currency spinner. The spinner lists the sorted
 * AppSettings.checkedCurrencies; choosing a different one saves it through PreferencesManager,
 * refreshes the flag and name header, passes the previous currency to RatesAdapter and reloads
 * from cache. While the screen is resumed and rate updates are enabled, a Timer refreshes from the
 * network every refreshIntervalMs, and a one-shot reload runs when AppSettings.refreshOnResume is
 * set. Configuration changes rebuild the views after the next layout pass.
 */
package ui.rates;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.forex.AppSettings;
import app.forex.DividerItemDecoration;
import app.forex.PreferencesManager;
import app.rates.RatesAdapter;
import app.swipe.SwipeCallback;

import com.jaldalia.forexcurrencies.Activity.SettingsActivity;
import com.jaldalia.forexcurrencies.Activity.SettingsMenuActivity;
import com.jaldalia.forexcurrencies.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RatesFragment extends RatesBaseFragment {

    protected Spinner currencySpinner;
    private ItemTouchHelper itemTouchHelper;
    /**
     * A cancelled Timer cannot be scheduled again, so onResume creates a new one each time and
     * onPause cancels it.
     */
    private Timer refreshTimer;
    /**
     * 300000 ms is five minutes, used both as the first delay and as the period between refreshes.
     */
    int refreshIntervalMs = 300000;


    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Requires rootView to be inflated. A swipe forces a network fetch but skips the loading
     * panel, so the list stays visible while the swipe indicator shows progress until
     * finishLoading stops it.
     */
    private void setupSwipeRefresh(){
        swipeRefresh= rootView.findViewById(R.id.swiperefresh);
        swipeRefresh.setColorSchemeResources(R.color.colorSwipeToRefresh1, R.color.colorSwipeToRefresh2, R.color.colorSwipeToRefresh3, R.color.colorSwipeToRefresh4);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRates(true,true);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Without this the fragment would not receive the reload and settings items in
        // onOptionsItemSelected.
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // On first creation getView() is still null, so initViews inflates without a parent and
        // rootView is the layout's own root, which is returned to the framework; the container
        // argument is not used.
        initViews(inflater, (ViewGroup) getView());

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.reload) {
            loadRates(true, false);
            return true;
        }
        if (item.getItemId() == R.id.settings) {
                // The settings item starts the activity and then falls through to super, returning
                // its result instead of true.
                startActivity(new Intent(getActivity(), SettingsMenuActivity.class));
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the periodic refresh while the screen is not in the foreground.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
    }


    @Override
    public void onResume() {
        // A one-shot request: it loads from cache without the loading panel, rebuilds the spinner
        // from the current settings, and clears the flag so it runs once.
        if (AppSettings.getInstance().refreshOnResume) {
            loadRates(false, true);
            setupSpinner();
            AppSettings.getInstance().refreshOnResume = false;
        }

        // Cancelling first means repeated resumes never leave two timers running.
        if (refreshTimer != null)
        {
            refreshTimer.cancel();
        }

        if(AppSettings.getInstance().ratesUpdateEnabled) {
            refreshTimer = new Timer();
            TimerTask doAsyncTask = new RefreshTask();
            // The first refresh runs after one interval, not immediately; the task runs on the
            // Timer's own background thread.
            refreshTimer.schedule(doAsyncTask, refreshIntervalMs, refreshIntervalMs);
        }

        super.onResume();
    }

    /**
     * Runs on the Timer thread: the swipe indicator is shown on the UI thread, then loadRates is
     * called from the Timer thread, which only sets flags and starts its own worker. If
     * getActivity() is null the exception is printed and loadRates is still called.
     */
    class RefreshTask extends TimerTask {
        @Override
        public void run() {

            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(true);
                    }
                });
            }
            catch (Exception e){
                e.printStackTrace();
            }
            loadRates(true, true);
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final View root = getView();
        try {
            // Waits for the next global layout after the configuration change, then reruns
            // initViews with the current root view as the container, which empties it and inflates
            // the layout again. The listener removes itself so the rebuild happens once; the catch
            // covers a null root view.
            root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    LayoutInflater inflater= (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    initViews(inflater, (ViewGroup) getView());
                    root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Requires bigFlagImage and currencyNameText to be bound. Example: checked currencies USD, EUR
     * and GBP sort to EUR, GBP, USD, and a current GBP selects position 1; a current currency
     * missing from the list falls back to position 0.
     */
    public void setupSpinner() {
        /*
            Setup Spinner on click listener
         */

        //find spinners on view
        currencySpinner = rootView.findViewById(R.id.spinner_currencies);

        final String[] currencies = AppSettings.getInstance().checkedCurrencies.toArray(new String[AppSettings.getInstance().checkedCurrencies.size()]);
        Arrays.sort(currencies);

        //setup spinner adapters
        ArrayAdapter<String> spinnerCurrencyArrayAdapter = new ArrayAdapter<String>(getContext(),
                R.layout.spinner_rates_title,
                currencies);
        spinnerCurrencyArrayAdapter.setDropDownViewResource(R.layout.spinner_item_rates);
        currencySpinner.setAdapter(spinnerCurrencyArrayAdapter);

        List<String> list = new ArrayList<>(Arrays.asList(currencies));

        //finds current shown currency to set on top
        if (list.contains(AppSettings.getInstance().currentCurrency)) {
            currencySpinner.setSelection(list.indexOf(AppSettings.getInstance().currentCurrency));
        } else {
            currencySpinner.setSelection(0);
        }

        // loads and set big flag on top
        String myString = AppSettings.getInstance().currentCurrency.toLowerCase();
        // The drawable name is "flag_" plus the lowercase code, e.g. EUR gives flag_eur;
        // getIdentifier returns 0 when no such drawable exists.
        int id = getContext().getResources().getIdentifier("flag_" + myString, "drawable", "com.jaldalia.forexcurrencies");
        bigFlagImage.setImageResource(id);

        bigFlagImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the flag, like tapping the name, opens the spinner's dropdown.
                currencySpinner.performClick();
            }
        });

        // loads currency name on top
        myString = AppSettings.getInstance().currentCurrency.toLowerCase();
        if (myString.equals("try")) myString = myString + "_"; // switch try to try_ for "try" is reserved keyword
        try {
            // getString throws when getIdentifier returned 0, so a currency without a string
            // resource shows its lowercase code instead, e.g. CHF shows "chf".
            currencyNameText.setText(getContext().getResources().getString(getContext().getResources().getIdentifier(myString, "string", "com.jaldalia.forexcurrencies")));
        } catch (Exception e) {
            if (myString.equals("try_")) myString = "try"; // switch try_ to try for this turn
            currencyNameText.setText(myString);
        }

        currencyNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currencySpinner.performClick();
            }
        });

        //on change currency from spinner
        currencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                //if any change
                final String[] currencies = AppSettings.getInstance().checkedCurrencies.toArray(new String[AppSettings.getInstance().checkedCurrencies.size()]);
                Arrays.sort(currencies);

                List<String> list = new ArrayList<>(Arrays.asList(currencies));

                String previousActiveCurrency = AppSettings.getInstance().currentCurrency;
                if (!list.get(position).equals(AppSettings.getInstance().currentCurrency)) {

                    PreferencesManager preferences = new PreferencesManager(getContext());
                    // The new choice is saved under "current_currency"; the flag below uses the
                    // chosen code, while the name is read back from AppSettings.currentCurrency.
                    preferences.writeString("current_currency", list.get(position));
                    preferences.saveSettings();
                    //loads and set new big flag on top
                    String myString = list.get(position).toLowerCase();
                    int flagId = getContext().getResources().getIdentifier("flag_" + myString, "drawable", "com.jaldalia.forexcurrencies");
                    bigFlagImage.setImageResource(flagId);

                    //change top currency name
                    myString = AppSettings.getInstance().currentCurrency.toLowerCase();
                    if (myString.equals("try")) myString = myString + "_"; // switch try to try_ for "try" is reserved keyword
                    try {
                        currencyNameText.setText(getContext().getResources().getString(getContext().getResources().getIdentifier(myString, "string", "com.jaldalia.forexcurrencies")));
                    } catch (Exception e) {
                        currencyNameText.setText(myString);
                    }

                    // The previous currency is passed to RatesAdapter before the reload, which
                    // reads from cache without showing the loading panel.
                    RatesAdapter.replaceActiveCurrency(previousActiveCurrency);
                    loadRates(false, true);
                }

            }

            @Override
            public void onNothingSelected (AdapterView < ? > parent){
            }
        });

        //reorder currencies on before click spinner
        currencySpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                //------------------------------------------------------------
                //After change settings any change, reorder spinner on click
                //------------------------------------------------------------

                //sort currencies
                final String[] currencies = AppSettings.getInstance().checkedCurrencies.toArray(new String[AppSettings.getInstance().checkedCurrencies.size()]);
                Arrays.sort(currencies);

                // Adding ArrayList to ArrayAdapter
                ArrayAdapter<String> spinnerCurrencyArrayAdapter = new ArrayAdapter<String>(getContext(),
                        R.layout.spinner_rates_title,
                        currencies);
                spinnerCurrencyArrayAdapter.setDropDownViewResource(R.layout.spinner_item_rates);
                currencySpinner.setAdapter(spinnerCurrencyArrayAdapter);

                List<String> list = new ArrayList<>(Arrays.asList(currencies));

                //set active currency on top
                if (list.contains(AppSettings.getInstance().currentCurrency))
                    currencySpinner.setSelection(list.indexOf(AppSettings.getInstance().currentCurrency));
                else currencySpinner.setSelection(0);

                return false;
            }
        });
    }


    /**
     * Gets all views ready for this fragment
     */
    protected void initViews(LayoutInflater inflater, ViewGroup container) {

        // remove unnecessary existing views
        if (container != null) {
            // removeAllViewsInLayout removes the old views without requesting a layout pass. With
            // a non-null container, inflate attaches the layout to it and returns the container
            // itself as rootView.
            container.removeAllViewsInLayout();
        }
        rootView = inflater.inflate(R.layout.fragment_rates, container);

        //get main parts
        pairsLayout = rootView.findViewById(R.id.pairs_layout);
        ratesRecyclerView = rootView.findViewById(R.id.ratesRecyclerView);
        bigFlagImage = rootView.findViewById(R.id.iv_big_flag_top);
        currencyNameText = rootView.findViewById(R.id.tv_currency_name);

        // use a linear layout manager for recycler view
        layoutManager = new LinearLayoutManager(getActivity());
        ratesRecyclerView.setLayoutManager(layoutManager);

        settingsFab = rootView.findViewById(R.id.fabSettings);
        // specify an adapter for recycler view
        ratesAdapter = new RatesAdapter(getContext(), ratesRecyclerView);
        ratesRecyclerView.setAdapter(ratesAdapter);
        SwipeCallback swipeCallback = new SwipeCallback(ratesAdapter);
        itemTouchHelper = new ItemTouchHelper(swipeCallback);
        itemTouchHelper.attachToRecyclerView(ratesRecyclerView);
        ratesRecyclerView.invalidate();

        // Tells the RecyclerView that changes in the adapter's content do not change its own size.
        ratesRecyclerView.setHasFixedSize(true);

        ratesRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Define spacing in recycler view as drawable

        ratesRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.divider, false));

        // get states layouts
        loadingLayout = rootView.findViewById(R.id.loadingBar);
        ProgressBar pb = rootView.findViewById(R.id.pg_loadingBar);
        // Tints the indeterminate progress drawable with the primary dark color.
        pb.getIndeterminateDrawable().setColorFilter(rootView.getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);
        networkErrorLayout = rootView.findViewById(R.id.network_error_layout);
        emptyLayout = rootView.findViewById(R.id.empty_box);

        // Loads from cache with the loading panel; if a load is already running, loadRates returns
        // early and the worker's results later go to the fields bound here.
        loadRates(false, false);

        setupSwipeRefresh();

        //set update time on top
        TextView toolbarUpdateTime = rootView.findViewById(R.id.tv_update_time);

        // A freshly inflated label is empty, so it shows the last time stored on AppSettings, for
        // example after a rebuild.
        if (toolbarUpdateTime.getText().equals(""))
            toolbarUpdateTime.setText(AppSettings.getInstance().lastUpdateTime);

        settingsFab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));

        ratesRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The button reappears only when scrolling stops and
                // RatesAdapter.mainControlsVisible is set.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && RatesAdapter.mainControlsVisible) {
                    settingsFab.show();
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // && binds tighter than ||, so this reads dy > 0 || (dy < 0 && shown): any
                // downward scroll hides the button, and an upward scroll hides it only while it is
                // shown.
                if (dy > 0 ||dy<0 && settingsFab.isShown())
                    settingsFab.hide();

            }
        });

        settingsFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent settingsIntent = new Intent(rootView.getContext(),  SettingsActivity.class);
                startActivity(settingsIntent);
            }
        });

        // Runs last because it uses bigFlagImage and currencyNameText, which are bound above.
        setupSpinner();

    }

}
