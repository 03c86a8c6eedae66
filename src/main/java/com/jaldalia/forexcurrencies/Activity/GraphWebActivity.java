package com.jaldalia.forexcurrencies.Activity;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the chart page whose address comes in the extra "url".
 */
public class GraphWebActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebView webView = new WebView(this);
        // The chart pages draw themselves with JavaScript.
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        // The page comes only from the "url" extra of the starting intent; there is no default
        // address.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
