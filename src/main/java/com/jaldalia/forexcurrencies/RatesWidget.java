/*
 * Draws a home-screen widget with three currency flags and two exchange-rate panels, each with a
 * trend arrow, and reacts to its own click and update broadcasts. A refresh click, an AUTO_UPDATE
 * broadcast or a user-present broadcast, when a network is active, turns on the loading indicator,
 * redraws every widget and starts UpdateWidgetService, whose download reaches saveRates and then
 * comes back as an update broadcast. That broadcast stamps the update time and sets
 * refreshRequested, so the next updateWidget pass compares the stored rates with the previous ones
 * and picks the arrows. Tapping a panel flips its orientation flag and sets pendingClick, which
 * makes the next pass invert that panel's stored arrow. Broadcasts are acted on only while the
 * screen is interactive. State lives both in static fields and in the widget_preferences file, and
 * refreshRequested and pendingClick are consumed by whichever widget is drawn first.
 */
package com.jaldalia.forexcurrencies;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PowerManager;
import android.view.View;
import android.widget.RemoteViews;

import com.jaldalia.forexcurrencies.Activity.MainActivity;
import com.jaldalia.forexcurrencies.Activity.RatesWidgetConfigureActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import scheduler.WidgetScheduler;

import model.CurrencyRate;

/**
 * Implementation of App Widget functionality.
 */
public class RatesWidget extends AppWidgetProvider
{

    /**
     * Drawable ids of the trend arrows last shown. They are stored too, and a reverse click flips
     * the stored ones, which outlive the process.
     */
    private static int leftArrowRes;
    private static int rightArrowRes;
    /**
     * Four decimal places; with the English locale used at each format call, a rate of 90.0 shows
     * as 90.0000 and the decimal mark is a dot.
     */
    private static String rateFormat = "%.4f";

    /**
     * Pair rates last computed by saveRates or read back from preferences; the Prev fields hold
     * the values stored at the previous refresh, against which the arrows are chosen.
     */
    private static float firstRate;
    private static float secondRate;
    private static float firstRateReversed;
    private static float secondRateReversed;
    private static float firstPrevRate;
    private static float secondPrevRate;
    private static float firstPrevRateReversed;

    private static float secondPrevRateReversed;
    /**
     * Currency codes read from preferences, defaulting to EUR, RUB and USD; the first and third
     * are each divided by the second to give the two pairs.
     */
    private static String currency1, currency2, currency3;

    /**
     * Opened lazily by whichever entry point runs first; every method reads and writes the same
     * widget_preferences file, so values committed through a fresh editor are visible through this
     * instance.
     */
    static SharedPreferences prefs;
    /**
     * Set only by the update broadcast; updateWidget clears it on the first widget drawn, so only
     * that pass compares rates and stores previous ones.
     */
    public static boolean refreshRequested;
    /**
     * 0 when no reverse click is waiting, 1 after a tap on the left panel, 2 after one on the
     * right; cleared by the pass that flips the matching arrow.
     */
    private static int pendingClick;
    /**
     * Held only in memory and rebuilt on each update broadcast, as the last_update string, a space
     * and the time as HH:mm.
     */
    public static String lastUpdateText;
    /**
     * Mirror of the showLoading preference, which decides whether the spinner or the update button
     * is shown.
     */
    private static boolean loading;
    private static boolean firstReversed;
    private static boolean secondReversed;
    /**
     * Rebuilt from the layout on every updateWidget call and handed whole to the widget manager.
     */
    static RemoteViews views;
    private static String colorMode;

    /**
     * Linear scan returning the index of the first rate whose code equals the name, or -1 when
     * none does, including for an empty list.
     */
    private static int findCurrencyIndex(String currencyName, ArrayList<CurrencyRate> rates)
    {
        for (int i = 0; i < rates.size(); i++)
        {
            if (rates.get(i).code.equals(currencyName))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Intents that differ only in extras share one PendingIntent per request code, so the ones
     * that carry an appWidgetId use it as their request code.
     */
    protected static PendingIntent getActivityPendingIntent(Context context, String action, int appId)
    {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(action);
        intent.putExtra("appWidgetId", appId);
        return PendingIntent.getActivity(context, appId, intent, 0);
    }

    /**
     * All broadcast intents share request code 0; their actions differ, and the action takes part
     * in intent matching, so each action still gets its own PendingIntent.
     */
    protected static PendingIntent getBroadcastPendingIntent(Context context, String action)
    {
        Intent intent = new Intent(context, RatesWidget.class);
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    protected static PendingIntent getConfigPendingIntent(Context context, String action, int appId)
    {
        Intent intent = new Intent(context, RatesWidgetConfigureActivity.class);
        intent.setAction(action);
        intent.putExtra("appWidgetId", appId);
        return PendingIntent.getActivity(context, appId, intent, 0);
    }

    /**
     * Turns a downloaded list of rates into the four pair rates the widget shows, keeping them in
     * static fields and committing them to preferences; it is called from the service's worker
     * thread before the update broadcast is sent, and it draws nothing itself.
     */
    public static void saveRates(ArrayList<CurrencyRate> rates, Context context)
    {
        if (prefs == null)
            prefs = context.getSharedPreferences("widget_preferences", Context.MODE_PRIVATE);

        currency1 = prefs.getString("widget_currency_1", "EUR");
        currency2 = prefs.getString("widget_currency_2", "RUB");
        currency3 = prefs.getString("widget_currency_3", "USD");

        float rate1, rate2, rate3;

        // A missing first currency falls back to 1.0, but a missing second or third falls back to
        // 0; a pair rate whose divisor is 0 is then stored as 0, which the arrows never take as a
        // previous rate.
        int index = findCurrencyIndex(currency1, rates);
        if (index != -1)
            rate1 = rates.get(index).rate;
        else
            rate1 = 1.0f;

        index = findCurrencyIndex(currency2, rates);
        if (index != -1)
            rate2 = rates.get(index).rate;
        else
            rate2 = 0;

        index = findCurrencyIndex(currency3, rates);
        if (index != -1)
            rate3 = rates.get(index).rate;
        else
            rate3 = 0;

        if (prefs == null)
            prefs = context.getSharedPreferences("widget_preferences", Context.MODE_PRIVATE);
        firstReversed = prefs.getBoolean("firstCurrencyReverse", false);
        secondReversed = prefs.getBoolean("secondCurrencyReverse", false);

        // With rate1 1.08 and rate2 0.012 this gives 90.0 and 0.0111.
        firstRate = rate2 == 0 ? 0 : rate1 / rate2;
        firstRateReversed = rate2 / rate1;
        // For the second pair, rate3 1.0 and rate2 0.012 give 83.3333 and 0.0120 once formatted.
        secondRate = rate2 == 0 ? 0 : rate3 / rate2;
        secondRateReversed = rate3 == 0 ? 0 : rate2 / rate3;

        SharedPreferences.Editor editor = context.getSharedPreferences("widget_preferences", Context.MODE_PRIVATE).edit();

        editor.putFloat("firstRate", firstRate);
        editor.putFloat("firstRateReversed", firstRateReversed);
        editor.putFloat("secondRate", secondRate);
        editor.putFloat("secondRateReversed", secondRateReversed);
        // commit writes synchronously, so the rates are stored before the service goes on to send
        // the update broadcast that reads them back.
        editor.commit();
    }


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {

        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds)
        {

            // Each id goes to updateWidget in array order; refreshRequested and pendingClick are
            // consumed by the first, so later widgets only redraw stored values.
            updateWidget(context, appWidgetManager, appWidgetId);

        }
    }

    /**
     * True whenever the system reports an active network; when it is false the caller skips the
     * fetch and leaves the loading indicator off.
     */
    private boolean isNetworkAvailable(Context context)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    /**
     * Builds one widget's whole view from preferences and static state and pushes it with
     * updateAppWidget. With refreshRequested set it compares rates and stores arrows and previous
     * rates; with it clear it redraws stored values and, if pendingClick is set, inverts one
     * stored arrow.
     */
    static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId)
    {

        // getIdentifier returns 0 when no drawable has the name, and the same holds for the flag
        // lookups below when a currency code has no flag_ drawable.
        int arrow_down = context.getResources().getIdentifier("currency_down", "drawable",
                                                              "com.jaldalia.forexcurrencies");
        int arrow_up = context.getResources().getIdentifier("currency_up", "drawable",
                                                            "com.jaldalia.forexcurrencies");
        String resName;
        int resID;

        if (prefs == null)
            prefs = context.getSharedPreferences("widget_preferences", Context.MODE_PRIVATE);

        views = new RemoteViews("com.jaldalia.forexcurrencies", R.layout.rates_widget);

        loading = prefs.getBoolean("showLoading", false);
        // viewFlipper1 and the update button are never shown together; showLoading is set true
        // before the service starts and false just before its update broadcast.
        if (loading)
        {
            views.setViewVisibility(R.id.viewFlipper1, View.VISIBLE);
            views.setViewVisibility(R.id.update, View.GONE);
        }
        else
        {
            views.setViewVisibility(R.id.viewFlipper1, View.GONE);
            views.setViewVisibility(R.id.update, View.VISIBLE);
        }


        colorMode = prefs.getString("color_mode", "green");

        // Only the exact value gray picks the gray palette; any other stored value, and the
        // default, gives the green one.
        if (colorMode.equals("gray"))
        {
            views.setInt(R.id.launch_app_layout, "setBackgroundColor", context.getResources().getColor(R.color.widget_bg_light));
            views.setInt(R.id.bottom_bar_layout, "setBackgroundColor", context.getResources().getColor(R.color.widget_bg_dark));
        }
        else
        {
            views.setInt(R.id.launch_app_layout, "setBackgroundColor", context.getResources().getColor(R.color.widget_bg_green_light));
            views.setInt(R.id.bottom_bar_layout, "setBackgroundColor", context.getResources().getColor(R.color.widget_bg_green_dark));
        }

        currency1 = prefs.getString("widget_currency_1", "EUR");
        currency2 = prefs.getString("widget_currency_2", "RUB");
        currency3 = prefs.getString("widget_currency_3", "USD");

        // A code such as EUR maps to the drawable name flag_eur.
        resName = "flag_" + currency1.toLowerCase();
        resID = context.getResources().getIdentifier(resName, "drawable", "com.jaldalia.forexcurrencies");
        views.setImageViewResource(R.id.iv_widget_first_flag, resID);

        resName = "flag_" + currency2.toLowerCase();
        resID = context.getResources().getIdentifier(resName, "drawable", "com.jaldalia.forexcurrencies");
        views.setImageViewResource(R.id.iv_widget_second_flag, resID);

        resName = "flag_" + currency3.toLowerCase();
        resID = context.getResources().getIdentifier(resName, "drawable", "com.jaldalia.forexcurrencies");
        views.setImageViewResource(R.id.iv_widget_third_flag, resID);

        // Read from preferences on every pass, so a reverse click must commit its flag before
        // calling onUpdate.
        firstReversed = prefs.getBoolean("firstCurrencyReverse", false);
        secondReversed = prefs.getBoolean("secondCurrencyReverse", false);

        SharedPreferences.Editor editor = context.getSharedPreferences("widget_preferences", Context.MODE_PRIVATE).edit();

        if (refreshRequested)
        {
            // Cleared at once, so only the first widget compares and stores the rates; the others
            // draw what it stored, in the branch below.
            refreshRequested = false;
            // The time stamped by the update broadcast that set refreshRequested.
            views.setTextViewText(R.id.widget_last_update, lastUpdateText);

            // With the flag set the left panel shows firstRate, rate1/rate2; without it,
            // firstRateReversed, rate2/rate1.
            if (firstReversed)
            {
                firstRate = prefs.getFloat("firstRate", 0);
                views.setTextViewText(R.id.tv_widget_left_rate, String.format(Locale.ENGLISH, rateFormat, firstRate));

                firstPrevRate = prefs.getFloat("firstPrevRate", 0);
                // A fresh rate above the stored previous one gives the up arrow, below it the down
                // arrow; a previous 89.5 and a current 90.0 give up. On the first run the previous
                // rate defaults to 0, so any positive rate gives up.
                if (firstPrevRate > firstRate)
                {
                    leftArrowRes = arrow_down;
                    editor.putInt("left_arrow", arrow_down);
                    editor.commit();
                    views.setImageViewResource(R.id.iv_widget_left_arrow, leftArrowRes);
                }
                else if (firstPrevRate < firstRate)
                {
                    leftArrowRes = arrow_up;
                    editor.putInt("left_arrow", arrow_up);
                    editor.commit();
                    views.setImageViewResource(R.id.iv_widget_left_arrow, leftArrowRes);
                }
                else
                {
                    // Equal rates, as after a failed download that left the stored rates
                    // unchanged, keep the arrow stored last time, or up when none was stored.
                    leftArrowRes = prefs.getInt("left_arrow", arrow_up);
                    views.setImageViewResource(R.id.iv_widget_left_arrow, leftArrowRes);
                }
            }
            else
            {
                // The inverse value and its previous one are both read back from preferences, as
                // saveRates and the last refresh left them.
                firstRateReversed = prefs.getFloat("firstRateReversed", 0);
                firstPrevRateReversed = prefs.getFloat("firstPrevRateReversed", 0);
                views.setTextViewText(R.id.tv_widget_left_rate, String.format(Locale.ENGLISH, rateFormat, firstRateReversed));


                // Same comparison on the inverse quote; the left_arrow key is shared by both
                // orientations.
                if (firstPrevRateReversed > firstRateReversed)
                {
                    leftArrowRes = arrow_down;
                    editor.putInt("left_arrow", arrow_down);
                    editor.commit();
                    views.setImageViewResource(R.id.iv_widget_left_arrow, leftArrowRes);
                }
                else if (firstPrevRateReversed < firstRateReversed)
                {
                    leftArrowRes = arrow_up;
                    editor.putInt("left_arrow", arrow_up);
                    editor.commit();
                    views.setImageViewResource(R.id.iv_widget_left_arrow, leftArrowRes);
                }
                else
                {
                    leftArrowRes = prefs.getInt("left_arrow", arrow_up);
                    views.setImageViewResource(R.id.iv_widget_left_arrow, leftArrowRes);
                }
            }

            // The right panel follows the same rules with the second pair: secondRate is
            // rate3/rate2 and secondRateReversed is rate2/rate3.
            if (secondReversed)
            {
                secondRate = prefs.getFloat("secondRate", 0);
                views.setTextViewText(R.id.tv_widget_right_rate, String.format(Locale.ENGLISH, rateFormat, secondRate));

                secondPrevRate = prefs.getFloat("secondPrevRate", 0);
                if (secondPrevRate > secondRate)
                {
                    rightArrowRes = arrow_down;
                    editor.putInt("right_arrow", arrow_down);
                    editor.commit();
                    views.setImageViewResource(R.id.iv_widget_right_arrow, rightArrowRes);
                }
                else if (secondPrevRate < secondRate)
                {
                    rightArrowRes = arrow_up;
                    editor.putInt("right_arrow", arrow_up);
                    editor.commit();
                    views.setImageViewResource(R.id.iv_widget_right_arrow, rightArrowRes);
                }
                else
                {
                    rightArrowRes = prefs.getInt("right_arrow", arrow_up);
                    views.setImageViewResource(R.id.iv_widget_right_arrow, rightArrowRes);
                }
            }
            else
            {
                secondRateReversed = prefs.getFloat("secondRateReversed", 0);
                views.setTextViewText(R.id.tv_widget_right_rate, String.format(Locale.ENGLISH, rateFormat, secondRateReversed));

                secondPrevRateReversed = prefs.getFloat("secondPrevRateReversed", 0);
                if (secondPrevRateReversed > secondRateReversed)
                {
                    rightArrowRes = arrow_down;
                    editor.putInt("right_arrow", arrow_down);
                    editor.commit();
                    views.setImageViewResource(R.id.iv_widget_right_arrow, rightArrowRes);
                }
                else if (secondPrevRateReversed < secondRateReversed)
                {
                    rightArrowRes = arrow_up;
                    editor.putInt("right_arrow", arrow_up);
                    editor.commit();
                    views.setImageViewResource(R.id.iv_widget_right_arrow, rightArrowRes);
                }
                else
                {
                    rightArrowRes = prefs.getInt("right_arrow", arrow_up);
                    views.setImageViewResource(R.id.iv_widget_right_arrow, rightArrowRes);
                }
            }


            // Both orientations of each pair are saved as previous rates, the one not on display
            // taken from its static field as last set by saveRates or an earlier pass, so the next
            // refresh has a previous value for whichever orientation is then shown.
            if (firstRate > 0.0f)
            {
                editor.putFloat("firstPrevRate", firstRate);
            }
            if (firstRateReversed > 0.0f)
            {
                editor.putFloat("firstPrevRateReversed", firstRateReversed);
            }
            if (secondRate > 0.0f)
            {
                editor.putFloat("secondPrevRate", secondRate);
            }
            if (secondRateReversed > 0.0f)
            {
                editor.putFloat("secondPrevRateReversed", secondRateReversed);
            }
            // One commit writes all previous rates together, after every comparison above has read
            // the old ones.
            editor.commit();
        }
        else
        {
            // updateAppWidget replaces the whole view, so the other passes (the spinner's, a
            // reverse click's, and every widget's after the first) draw both panels and the update
            // time again from what is stored.
            views.setTextViewText(R.id.widget_last_update, lastUpdateText);
            if (firstReversed)
            {
                firstRate = prefs.getFloat("firstRate", 0);
                views.setTextViewText(R.id.tv_widget_left_rate, String.format(Locale.ENGLISH, rateFormat, firstRate));
            }
            else
            {
                firstRateReversed = prefs.getFloat("firstRateReversed", 0);
                views.setTextViewText(R.id.tv_widget_left_rate, String.format(Locale.ENGLISH, rateFormat, firstRateReversed));
            }

            // After a reverse click the inverse quote moves the other way, so the stored arrow is
            // flipped rather than recomputed, once, by the first widget's pass.
            if (pendingClick == 1)
            {
                pendingClick = 0;
                if (prefs.getInt("left_arrow", arrow_up) == arrow_down)
                {
                    leftArrowRes = arrow_up;
                }
                else
                {
                    leftArrowRes = arrow_down;
                }
                editor.putInt("left_arrow", leftArrowRes);
                editor.commit();
            }
            else
            {
                // Without a pending click the arrow is shown as stored, with up as the default.
                leftArrowRes = prefs.getInt("left_arrow", arrow_up);
            }
            views.setImageViewResource(R.id.iv_widget_left_arrow, leftArrowRes);

            if (secondReversed)
            {
                secondRate = prefs.getFloat("secondRate", 0);
                views.setTextViewText(R.id.tv_widget_right_rate, String.format(Locale.ENGLISH, rateFormat, secondRate));
            }
            else
            {
                secondRateReversed = prefs.getFloat("secondRateReversed", 0);
                views.setTextViewText(R.id.tv_widget_right_rate, String.format(Locale.ENGLISH, rateFormat, secondRateReversed));
            }

            // The right arrow is flipped the same way after a tap on the right panel.
            if (pendingClick == 2)
            {
                pendingClick = 0;
                if (prefs.getInt("right_arrow", arrow_up) == arrow_down)
                {
                    rightArrowRes = arrow_up;
                }
                else
                {
                    rightArrowRes = arrow_down;
                }
                editor.putInt("right_arrow", rightArrowRes);
                editor.commit();
            }
            else
            {
                rightArrowRes = prefs.getInt("right_arrow", arrow_up);
            }
            views.setImageViewResource(R.id.iv_widget_right_arrow, rightArrowRes);
        }

        // The clickable arrow images follow each panel's flag; the left and right panels use
        // opposite drawables for the same flag value.
        if (firstReversed)
        {
            views.setImageViewResource(R.id.iv_widget_left_arrow_clickable, R.drawable.arrowleft);
        }
        else
        {
            views.setImageViewResource(R.id.iv_widget_left_arrow_clickable, R.drawable.arrowright);
        }
        if (secondReversed)
        {
            views.setImageViewResource(R.id.iv_widget_right_arrow_clickable, R.drawable.arrowright);
        }
        else
        {
            views.setImageViewResource(R.id.iv_widget_right_arrow_clickable, R.drawable.arrowleft);
        }

        // Attach click intents to clickable views

        views.setOnClickPendingIntent(R.id.widget_settings, getConfigPendingIntent(context, "settingsClickTag", appWidgetId));
        // The update button comes back to onReceive as updateClickTag and the panels as the two
        // reverse actions; the settings and launch intents carry this widget's id.
        views.setOnClickPendingIntent(R.id.update, getBroadcastPendingIntent(context, "updateClickTag"));
        views.setOnClickPendingIntent(R.id.launch_app_layout, getActivityPendingIntent(context, "appLaunchClickTag", appWidgetId));
        views.setOnClickPendingIntent(R.id.widget_leftcurrency_layout, getBroadcastPendingIntent(context, "reverseFirstClickTag"));
        views.setOnClickPendingIntent(R.id.widget_rightcurrency_layout, getBroadcastPendingIntent(context, "reverseSecondClickTag"));

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onDisabled(Context context)
    {

        // Stop scheduled updates when the last widget is disabled

        WidgetScheduler scheduler = new WidgetScheduler(context.getApplicationContext());
        scheduler.cancel();

    }

    @Override
    public void onEnabled(Context context)
    {

        // Start scheduled updates when the first widget is created

        prefs = context.getSharedPreferences("widget_preferences", Context.MODE_PRIVATE);

        // WidgetScheduler is given the application context, which outlives this receiver call.
        WidgetScheduler scheduler = new WidgetScheduler(context.getApplicationContext());
        scheduler.schedule();

    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The base class dispatches its own broadcasts first: an update broadcast that carries
        // widget ids reaches onUpdate here, with refreshRequested still false, before the refresh
        // pass below, and enable and disable reach onEnabled and onDisabled.
        super.onReceive(context, intent);

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // isInteractive exists from API 20 and older systems use isScreenOn; while the screen is
        // not interactive every action below is ignored, and a user-present broadcast after
        // unlocking can then start the fetch.
        boolean isScreenOn = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH ? pm.isInteractive() : pm.isScreenOn();


        if (isScreenOn)
        {

            if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE))
            {
                // An update at 14:05 gives the last_update string, a space and 14:05; HH makes it
                // a 24-hour clock.
                lastUpdateText = context.getResources().getString(R.string.last_update);
                lastUpdateText += " ";
                Calendar cal = Calendar.getInstance();
                DateFormat format = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                lastUpdateText += format.format(cal.getTime());

                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName("com.jaldalia.forexcurrencies",
                        RatesWidget.class.getName()));

                // Set just before onUpdate so that the first widget drawn does the comparison and
                // clears it.
                refreshRequested = true;
                onUpdate(context, appWidgetManager, appWidgetIds);
            }

            if ("updateClickTag".equals(intent.getAction()) || intent.getAction().equals("AUTO_UPDATE")
                    || intent.getAction().equals(Intent.ACTION_USER_PRESENT))
            {
                // Without an active network nothing is changed, so neither the spinner nor the
                // service starts.
                if (isNetworkAvailable(context))
                {

                    // Committed before redrawing so every widget shows the spinner; it stays true
                    // until the service clears it at the end of its run.
                    SharedPreferences.Editor editor = context.getSharedPreferences("widget_preferences", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("showLoading", true);
                    editor.commit();

                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName("com.jaldalia.forexcurrencies",
                            RatesWidget.class.getName()));

                    onUpdate(context, appWidgetManager, appWidgetIds);

                    // The service fetches in the background and answers with an update broadcast.
                    context.startService(new Intent(context, UpdateWidgetService.class));
                }
            }


            if (intent.getAction().equals("reverseFirstClickTag"))
            {
                // Set before the redraw so the first widget's pass, in the non-refresh branch,
                // inverts the left arrow.
                pendingClick = 1;

                if (prefs == null)
                    prefs = context.getSharedPreferences("widget_preferences", Context.MODE_PRIVATE);
                // The new flag is the negation of the stored one and is committed before onUpdate,
                // because updateWidget reads it from preferences rather than from this field.
                firstReversed = !prefs.getBoolean("firstCurrencyReverse", false);

                SharedPreferences.Editor editor = context.getSharedPreferences("widget_preferences", Context.MODE_PRIVATE).edit();
                editor.putBoolean("firstCurrencyReverse", firstReversed);
                editor.commit();

                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName("com.jaldalia.forexcurrencies",
                                                                                        RatesWidget.class
                                                                                                .getName()));

                // Forced false so this pass takes the redraw branch, where pendingClick is
                // handled.
                refreshRequested = false;
                onUpdate(context, appWidgetManager, appWidgetIds);
            }

            if (intent.getAction().equals("reverseSecondClickTag"))
            {
                // Same steps as for the left panel, with the right arrow and the
                // secondCurrencyReverse flag.
                pendingClick = 2;

                if (prefs == null)
                    prefs = context.getSharedPreferences("widget_preferences", Context.MODE_PRIVATE);
                secondReversed = !prefs.getBoolean("secondCurrencyReverse", false);

                SharedPreferences.Editor editor = context.getSharedPreferences("widget_preferences", Context.MODE_PRIVATE).edit();
                editor.putBoolean("secondCurrencyReverse", secondReversed);
                editor.commit();

                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName("com.jaldalia.forexcurrencies",
                                                                                        RatesWidget.class
                                                                                                .getName()));

                refreshRequested = false;
                onUpdate(context, appWidgetManager, appWidgetIds);
            }
        }
    }
}
