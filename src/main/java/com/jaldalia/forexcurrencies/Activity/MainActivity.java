package com.jaldalia.forexcurrencies.Activity;

import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;

import com.jaldalia.forexcurrencies.R;

import app.forex.AppSettings;
import app.forex.PreferencesManager;
import ui.rates.RatesFragment;

/**
 * The launcher activity: loads the stored settings, counts the launch and shows the rates screen.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the rating check below, which reads the settings this loads.
        new PreferencesManager(this).initDefaults();

        // The rating block shows from the third launch on, until it has been answered.
        AppSettings settings = AppSettings.getInstance();
        settings.recommendationEnabled = settings.recommendedBlockStatus == 0 && settings.launchCounter >= 3;

        // Only on a fresh start; after recreation the fragment manager restores the rates
        // fragment, and adding again would give two.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new RatesFragment())
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }
}
