/*
 * Downloads currency quotes over HTTPS and, on one path, a registration link as well. Both
 * download routines make up to three GET attempts and stop early once a response code of 200 is
 * read. The context-taking path falls back to the file filesDir/Folder/cachedCurrencies.xml when
 * no body arrives. That file is written by RateParser.cacheAndParseRates, so the two classes share
 * this path and file name. If the cache is used, a Snackbar tells the user, so that path needs an
 * Activity as its context. fetchRegistrationUrl saves the link it receives in the static
 * CurrencyCatalog.registrationUrl.
 */
package app.forex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.jaldalia.forexcurrencies.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

import model.DownloadResult;

public class CurrencyFetcher {
    public CurrencyFetcher() {
    }

    /**
     * Wraps the cache-aware download. Any exception that escapes it, such as an invalid URL or a
     * failed cast, becomes a failed result with responseCode 0 and an empty body instead of being
     * thrown.
     */
    private DownloadResult fetchOrCached(Context context, String url) {
        try {
            return fetchWithCacheFallback(context, url);
        } catch (Exception e) {
            System.out.println("Error: getContent fail");
            System.out.println(e.getMessage());

            DownloadResult result = new DownloadResult();
            result.success = false;
            result.errorMessage = "";
            result.responseCode = 0;
            result.body = "";

            return result;
        }
    }

    /**
     * Same wrapping as fetchOrCached, but around the network-only download, so there is no cache
     * fallback here.
     */
    private DownloadResult fetchRemote(String url) {
        try {
            return fetchFromNetwork(url);
        } catch (Exception e) {
            System.out.println("Error: getContent fail");
            System.out.println(e.getMessage());

            DownloadResult result = new DownloadResult();
            result.success = false;
            result.errorMessage = "";
            result.responseCode = 0;
            result.body = "";

            return result;
        }
    }

    /**
     * Keeps line structure by adding "\n" after every line, including the last one. The network
     * readers below join lines with no separator. The reader is closed only when reading completes
     * without an exception.
     */
    public static String readStream(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));

        StringBuilder result = new StringBuilder();

        String line;

        while ((line = reader.readLine()) != null) {
            result.append(line);
            result.append("\n");
        }

        reader.close();

        return result.toString();
    }

    /**
     * Tries the network first and reads the cache only if the body is still empty afterwards. A
     * reply that succeeds with an empty body also leads to the cache.
     */
    private DownloadResult fetchWithCacheFallback(Context context, String urlString) throws IOException {
        URL url;
        HttpsURLConnection httpcon;

        DownloadResult result = new DownloadResult();
        result.success = false;
        result.errorMessage = "";
        result.responseCode = 0;
        result.body = "";

        int maxCounter = 3;

        // The loop ends after the third attempt or once responseCode is 200. The code is stored
        // before the body is read, so if a 200 reply then fails while reading, no further attempt
        // is made.
        for (int i = 1; i <= maxCounter && result.responseCode != 200; i++) {
            System.out.println("Connect try #" + i);

            url = new URL(urlString);
            httpcon = (HttpsURLConnection) url.openConnection();

            httpcon.setRequestMethod("GET");
            httpcon.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/54.0.2840.71 Safari/537.36");
            httpcon.setRequestProperty("Cookie", "");

            try {
                // For error status codes, getInputStream throws. The catch then records the
                // message, leaves success as it was and moves on to the next attempt.
                result.responseCode = httpcon.getResponseCode();

                System.out.println("Response code: " + result.responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(httpcon.getInputStream()));
                String inputLine;
                StringBuffer response = new StringBuffer();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }

                in.close();

                result.success = true;
                result.body = response.toString();
                result.errorMessage = "";
            } catch (Exception e) {
                System.out.println(e.getMessage());

                result.errorMessage = e.getMessage();
            }
        }

        // Если нет соединения или запрос не вернул данные, возвращаем кэш
        if (result.body.equals("")) {
            try {
                // The cache path is built by string concatenation and must match the folder and
                // file name used by RateParser.cacheAndParseRates.
                File testFile = new File(context.getFilesDir() + "/Folder/cachedCurrencies.xml");

                if (testFile.exists()) {
                    File cacheFile = new File(context.getFilesDir() + "/Folder/cachedCurrencies.xml");

                    try (FileInputStream inputStream = new FileInputStream(cacheFile)) {
                        result.body = readStream(inputStream);
                    }
                    // The result is marked successful even though the data came from the cache.
                    // responseCode and errorMessage keep whatever the last network attempt left.
                    result.success = true;

                    // Показываем Snackbar
                    Activity activity = (Activity) context;

                    // The duration argument is in milliseconds, so the message stays up for 6000
                    // ms, which is six seconds.
                    Snackbar snackbar = Snackbar
                            .make(
                                    activity.getWindow().getDecorView().findViewById(android.R.id.content),
                                    R.string.loaded_from_cache,
                                    6000
                            );

                    View sbView = snackbar.getView();

                    sbView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));

                    snackbar.setActionTextColor(Color.WHITE);

                    // The empty listener exists so the action button appears. Tapping it just
                    // dismisses the Snackbar.
                    snackbar.setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });

                    snackbar.show();
                }
            } catch (Exception error) {
                error.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Uses the same retry loop as fetchWithCacheFallback, but has no cache fallback and never
     * touches a Context, so it can run without an Activity.
     */
    private DownloadResult fetchFromNetwork(String urlString) throws IOException {
        URL url;
        HttpsURLConnection httpcon;

        DownloadResult result = new DownloadResult();
        result.success = false;
        result.errorMessage = "";
        result.responseCode = 0;
        result.body = "";

        int maxCounter = 3;

        for (int i = 1; i <= maxCounter && result.responseCode != 200; i++) {
            System.out.println("Connect try #" + i);

            url = new URL(urlString);
            httpcon = (HttpsURLConnection) url.openConnection();

            httpcon.setRequestMethod("GET");
            httpcon.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/54.0.2840.71 Safari/537.36");
            httpcon.setRequestProperty("Cookie", "");

            try {
                // Без строки запроса, чтобы токен не попадал в лог
                System.out.println("Sending 'GET' request to URL: " + url.getProtocol() + "://" + url.getHost() + url.getPath());

                result.responseCode = httpcon.getResponseCode();

                System.out.println("Response code: " + result.responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(httpcon.getInputStream()));
                String inputLine;
                StringBuffer response = new StringBuffer();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }

                in.close();

                result.success = true;
                result.body = response.toString();
                result.errorMessage = "";
            } catch (Exception e) {
                System.out.println(e.getMessage());

                result.errorMessage = e.getMessage();
            }
        }

        return result;
    }

    public static void fetchRegistrationUrl() {
        try {
            // The system property, when set, overrides the built-in endpoint.
            String remoteUrl = System.getProperty("forex.broker.url", "https://api.broker.example/v1/webview/init?_format=json&_lang=ru");

            DownloadResult jsonResult = new CurrencyFetcher().fetchFromNetwork(remoteUrl);

            // A network failure leaves an empty body, and the method then does nothing. Invalid
            // JSON throws and is swallowed by the outer catch, so this method never reports
            // errors.
            if (jsonResult.body != null && !jsonResult.body.isEmpty()) {
                JSONObject responseJson = new JSONObject(jsonResult.body);

                if (responseJson.has("url_registration")) {
                    String registrationUrl = responseJson.optString("url_registration", "");

                    // A missing or empty url_registration value leaves the current
                    // CurrencyCatalog.registrationUrl unchanged.
                    if (!registrationUrl.isEmpty()) {
                        CurrencyCatalog.registrationUrl = registrationUrl;
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Network only. If all attempts fail, the result has success false and an empty body.
     */
    public DownloadResult getQuotes() {
        return fetchRemote(System.getProperty("forex.quotes.url", "https://api.quotes.example/yahooquotes?token=YOUR_API_TOKEN"));
    }

    /**
     * The context must be an Activity for the cache-notice Snackbar to be shown.
     */
    public DownloadResult getQuotesWithCache(Context context) {
        return fetchOrCached(context, System.getProperty("forex.quotes.url", "https://api.quotes.example/yahooquotes?token=YOUR_API_TOKEN"));
    }
}
