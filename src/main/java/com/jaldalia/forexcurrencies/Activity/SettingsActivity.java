/*
 * Builds a multiple-choice list from the currencies of the last load, checking those already in
 * AppSettings.checkedCurrencies. Each tap rebuilds the checked set, writes it to preferences,
 * saves, and sets refreshOnResume so the rates screen knows to reload. With no load yet, the list
 * is empty and nothing can be tapped.
 */
package com.jaldalia.forexcurrencies.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.forex.AppSettings;
import app.forex.PreferencesManager;
import ui.rates.RatesBaseFragment;

/**
 * Lists every currency of the last load with a check box; the checked ones are the rates screen's.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Nothing to list until a load has succeeded.
        final List<String> currencies = RatesBaseFragment.allCurrencies != null
                ? RatesBaseFragment.allCurrencies : new ArrayList<String>();

        ListView listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, currencies));
        // List positions match indexes in currencies, so row i is checked exactly when its code is
        // in the stored set.
        for (int i = 0; i < currencies.size(); i++) {
            listView.setItemChecked(i, AppSettings.getInstance().checkedCurrencies.contains(currencies.get(i)));
        }
        setContentView(listView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Works on a copy, so the set held by AppSettings is not changed in place.
                Set<String> checked = new HashSet<>(AppSettings.getInstance().checkedCurrencies);
                // In multiple-choice mode the list toggles the row before calling this listener,
                // so isItemChecked already gives the new state.
                if (((ListView) parent).isItemChecked(position)) {
                    checked.add(currencies.get(position));
                } else {
                    checked.remove(currencies.get(position));
                }

                PreferencesManager prefs = new PreferencesManager(SettingsActivity.this);
                prefs.writeStringSet("checkedCurrencies", checked);
                prefs.saveSettings();
                AppSettings.getInstance().refreshOnResume = true;
            }
        });
    }
}
