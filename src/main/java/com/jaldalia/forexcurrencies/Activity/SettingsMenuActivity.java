/*
 * Shows the preference screen from the settings_menu resource and, while the activity lives,
 * reloads the app settings and flags a refresh on every preference change.
 */
package com.jaldalia.forexcurrencies.Activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.jaldalia.forexcurrencies.R;

import app.forex.AppSettings;
import app.forex.PreferencesManager;

/**
 * The stored switches: auto-update of the rates and swipe editing.
 */
public class SettingsMenuActivity extends PreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.settings_menu);
        // Registered here and unregistered in onDestroy, so the listener lives exactly as long as
        // the activity.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The changed key is ignored; the settings are reloaded from the whole preferences object.
        PreferencesManager.loadSettings(sharedPreferences);
        AppSettings.getInstance().refreshOnResume = true;
    }
}
