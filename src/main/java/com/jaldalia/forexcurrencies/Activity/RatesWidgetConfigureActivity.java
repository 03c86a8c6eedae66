/*
 * Configuration screen for a rates widget. It fills three spinners with the supported currencies,
 * preselects each stored choice or its default, and checks the stored colour mode. Saving writes
 * all four values to the widget preferences, broadcasts an update to RatesWidget, and returns OK
 * with the widget id. Until saving, the result stays cancelled.
 */
package com.jaldalia.forexcurrencies.Activity;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.jaldalia.forexcurrencies.R;
import com.jaldalia.forexcurrencies.RatesWidget;

import app.forex.CurrencyCatalog;

/**
 * Picks the widget's three currencies and its colour mode, then has the widget update.
 */
public class RatesWidgetConfigureActivity extends AppCompatActivity {

    /**
     * KEYS and DEFAULTS are paired by index with the three spinners below, so all three must keep
     * the same length and order.
     */
    private static final String[] KEYS = {"widget_currency_1", "widget_currency_2", "widget_currency_3"};
    private static final String[] DEFAULTS = {"EUR", "RUB", "USD"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Leaving with Back adds no widget.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.rates_widget_configure);

        // Falls back to the invalid id when the extra is absent; whatever is read here is the id
        // handed back on save.
        final int appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        final SharedPreferences prefs = getSharedPreferences("widget_preferences", MODE_PRIVATE);

        final Spinner[] spinners = {
                findViewById(R.id.widget_currency_1),
                findViewById(R.id.widget_currency_2),
                findViewById(R.id.widget_currency_3)
        };
        for (int i = 0; i < spinners.length; i++) {
            spinners[i].setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                    CurrencyCatalog.supportedCurrencies));
            // Maps the stored code, or the default such as "EUR" for the first spinner, to its
            // position in the supported list.
            spinners[i].setSelection(CurrencyCatalog.supportedCurrencies.indexOf(prefs.getString(KEYS[i], DEFAULTS[i])));
        }

        final RadioGroup colorMode = findViewById(R.id.color_mode);
        // Any stored value other than "gray", including none at all, selects green.
        colorMode.check("gray".equals(prefs.getString("color_mode", "green")) ? R.id.color_mode_gray : R.id.color_mode_green);

        findViewById(R.id.save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = prefs.edit();
                for (int i = 0; i < spinners.length; i++) {
                    // The adapter holds the catalog's strings, so the selected item casts to
                    // String.
                    editor.putString(KEYS[i], (String) spinners[i].getSelectedItem());
                }
                editor.putString("color_mode", colorMode.getCheckedRadioButtonId() == R.id.color_mode_gray ? "gray" : "green");
                // commit stores the values before the update broadcast below is sent.
                editor.commit();

                // The widget redraws and fetches the rates of the new pairs.
                Intent update = new Intent(RatesWidgetConfigureActivity.this, RatesWidget.class);
                update.setAction("updateClickTag");
                sendBroadcast(update);

                // Returning RESULT_OK with the widget id tells the launcher to keep the widget;
                // without it the cancelled result set at the start stands.
                setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
                finish();
            }
        });
    }
}
