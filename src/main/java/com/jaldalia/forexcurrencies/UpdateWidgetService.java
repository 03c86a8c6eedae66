/*
 * Runs the widget's rate download off the main thread and hands the result back to RatesWidget.
 * Each start command launches a worker thread that fetches quotes, parses them and passes them to
 * RatesWidget.saveRates, setting the shared AppSettings loading and error flags as it goes.
 * Whatever the outcome, the thread then clears showLoading, sends an update broadcast to every
 * RatesWidget instance and stops the service.
 */
package com.jaldalia.forexcurrencies;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import java.util.ArrayList;

import app.forex.AppSettings;
import app.forex.CurrencyFetcher;
import app.forex.RateParser;

import model.CurrencyRate;
import model.DownloadResult;

public class UpdateWidgetService extends Service
{

    public UpdateWidgetService()
    {
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // The application context is passed on because the worker thread outlives this call.
        startRatesUpdate(getApplicationContext());
        return super.onStartCommand(intent, flags, startId);
    }

    public void startRatesUpdate(final Context context)
    {
        AppSettings.getInstance().isLoading = true;
        System.out.println("Loading rates for widget");

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    System.out.println("Source: Get items from internet FROM SERVICE");

                    DownloadResult result = new CurrencyFetcher().getQuotes();

                    // A failed download sets hasError and leaves the stored rates as they were, so
                    // the refresh that follows shows the old rates with unchanged arrows.
                    if (!result.success)
                    {
                        System.out.println("Error: Connection error");
                        AppSettings.getInstance().hasError = true;
                    }
                    else
                    {
                        RateParser parser = new RateParser();
                        ArrayList<CurrencyRate> rates = parser.parseRates(result.body);
                        RatesWidget.saveRates(rates, context);
                    }
                }
                catch (Exception e)
                {
                    // isLoading is cleared here and again below, and the broadcast still goes out,
                    // so the widget leaves its loading state after an exception too.
                    AppSettings.getInstance().isLoading = false;
                    AppSettings.getInstance().hasError = true;
                    e.printStackTrace();
                }

                AppSettings.getInstance().isLoading = false;
                System.out.println("Lock rates: disabled FROM SERVICE");

                // Let the widget refresh its view and hide the loading indicator
                Intent intent = new Intent(context, RatesWidget.class);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                int[] appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(
                        new ComponentName(context, RatesWidget.class));
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
                SharedPreferences.Editor editor = context.getSharedPreferences("widget_preferences",
                                                                               Context.MODE_PRIVATE).edit();
                // Committed before the broadcast so the pass it triggers hides the spinner and
                // shows the update button again.
                editor.putBoolean("showLoading", false);
                editor.commit();
                context.sendBroadcast(intent);

                // Stops the service once its one download is done.
                context.stopService(new Intent(context, UpdateWidgetService.class));
            }
        }).start();
    }
}
