/*
 * Drives the home-screen rates widget through broadcasts under Robolectric's widget host. Each
 * test sends actions to RatesWidget, runs the UpdateWidgetService that the widget started, and
 * reads the rates, flags and arrows back from the host's views. Quotes come from the server that
 * TestApp sets up, and setUp first clears the app's static state, so arrows and reversed panels
 * start fresh. The tests cover update taps, panel reversal, several placed widgets, the configure
 * screen and the update alarm.
 */
package com.jaldalia.forexcurrencies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.jaldalia.forexcurrencies.Activity.MainActivity;
import com.jaldalia.forexcurrencies.Activity.RatesWidgetConfigureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import app.forex.AppSettings;
import app.forex.CurrencyCatalog;
import support.Screen;
import support.TestApp;

@RunWith(RobolectricTestRunner.class)
public class RatesWidgetTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);
    private int widgetId;

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        // With these quotes the default pairs give EUR/RUB = 50 / 0.5 = 100 and USD/RUB = 50 / 1 =
        // 50.
        TestApp.serveQuotes("USD", "1.0", "EUR", "0.5", "RUB", "50");
        // The returned id selects which widget's views widget() reads.
        widgetId = shadowOf(manager).createWidget(RatesWidget.class, R.layout.rates_widget);
        // A host draws each update from scratch, as after a restart or a rotation.
        shadowOf(manager).setAlwaysRecreateViewsDuringUpdate(true);
    }

    @Test
    public void anUpdateShowsTheSpinnerThenThePairRatesWithTheirArrows() throws Exception {
        // Only the service start has happened here, so the spinner shows and the update button
        // hides before any fetch.
        send("updateClickTag");
        assertEquals(View.VISIBLE, widget().findViewById(R.id.viewFlipper1).getVisibility());
        assertEquals(View.GONE, widget().findViewById(R.id.update).getVisibility());

        runUpdateService();

        // EUR/RUB and USD/RUB, each shown as the inverse quote until reversed.
        assertEquals("100.0000 up | 50.0000 up", rates());
        assertEquals(View.GONE, widget().findViewById(R.id.viewFlipper1).getVisibility());
        assertTrue(Screen.text(widget(), R.id.widget_last_update).matches("last update \\d\\d:\\d\\d"));
        assertEquals("flag_eur flag_rub flag_usd", Screen.image(widget().findViewById(R.id.iv_widget_first_flag)) + " "
                + Screen.image(widget().findViewById(R.id.iv_widget_second_flag)) + " "
                + Screen.image(widget().findViewById(R.id.iv_widget_third_flag)));
        assertEquals(app.getColor(R.color.widget_bg_green_light), background(R.id.launch_app_layout));

        // RUB at 40 gives 40 / 0.5 = 80 and 40 / 1 = 40, both below the last rates, so both arrows
        // turn down.
        TestApp.serveQuotes("USD", "1.0", "EUR", "0.5", "RUB", "40");
        send("updateClickTag");
        // The rates stay while the spinner shows.
        assertEquals("100.0000 up | 50.0000 up", rates());
        runUpdateService();
        assertEquals("80.0000 down | 40.0000 down", rates());

        // With no server the fetch fails, so the error flag is set and the last good rates stay.
        TestApp.serverDown();
        send("updateClickTag");
        runUpdateService();
        assertTrue(AppSettings.getInstance().hasError);
        assertEquals("80.0000 down | 40.0000 down", rates());
    }

    @Test
    public void aTapOnAPanelShowsTheOtherQuoteAndFlipsItsArrow() throws Exception {
        send("updateClickTag");
        runUpdateService();

        // Reversing the first panel gives 0.5 / 50 = 0.01 and flips its arrow from up to down,
        // while the right panel is unchanged.
        send("reverseFirstClickTag");
        assertEquals("0.0100 down | 50.0000 up", rates());
        assertEquals("arrowleft", Screen.image(widget().findViewById(R.id.iv_widget_left_arrow_clickable)));
        assertTrue(Screen.text(widget(), R.id.widget_last_update).matches("last update \\d\\d:\\d\\d"));

        // The second panel reverses the same way, 1 / 50 = 0.02.
        send("reverseSecondClickTag");
        assertEquals("0.0100 down | 0.0200 down", rates());

        // After a restart the stored arrow is the one that flips.
        TestApp.set(RatesWidget.class, "leftArrowRes", 0);
        // With leftArrowRes back at 0, this tap returns the first panel to 100.0000 with the up
        // arrow.
        send("reverseFirstClickTag");
        assertEquals("100.0000 up | 0.0200 down", rates());

        // A second currency missing from the quotes gives no rate instead of Infinity.
        app.getSharedPreferences("widget_preferences", Context.MODE_PRIVATE).edit().putString("widget_currency_2", "GBP").commit();
        // Both panels are quoted in the second currency, so both show 0.0000 once it is GBP.
        send("updateClickTag");
        runUpdateService();
        assertEquals("0.0000 down | 0.0000 down", rates());
    }

    @Test
    public void everyPlacedWidgetShowsTheRatesAndConfiguresItself() throws Exception {
        // A second widget of the same provider, which each update and reverse tap must redraw too.
        int secondId = shadowOf(manager).createWidget(RatesWidget.class, R.layout.rates_widget);
        send("updateClickTag");
        runUpdateService();
        send("reverseFirstClickTag");

        assertEquals("0.0100 down | 50.0000 up", rates());
        widgetId = secondId;
        assertEquals("0.0100 down | 50.0000 up", rates());

        // The second widget's settings tap must carry secondId, not the first widget's id.
        widget().findViewById(R.id.widget_settings).performClick();
        assertEquals(secondId, shadowOf(app).getNextStartedActivity().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    @Test
    public void theSettingsTapConfiguresTheWidgetAndTheRatesTapOpensTheApp() throws Exception {
        widget().findViewById(R.id.launch_app_layout).performClick();
        // getNextStartedActivity takes the intent off the queue, so the next read sees only the
        // settings tap.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        widget().findViewById(R.id.widget_settings).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(widgetId, intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        // Built from the intent the widget started, so the activity gets the widget id from its
        // extra.
        RatesWidgetConfigureActivity configure = Robolectric.buildActivity(RatesWidgetConfigureActivity.class, intent).setup().get();
        ((Spinner) configure.findViewById(R.id.widget_currency_1)).setSelection(CurrencyCatalog.supportedCurrencies.indexOf("USD"));
        ((Spinner) configure.findViewById(R.id.widget_currency_3)).setSelection(CurrencyCatalog.supportedCurrencies.indexOf("EUR"));
        ((RadioButton) configure.findViewById(R.id.color_mode_gray)).performClick();
        configure.findViewById(R.id.save_button).performClick();

        assertTrue(configure.isFinishing());
        assertEquals(widgetId, shadowOf(configure).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        // Runs what saving posted before runUpdateService takes the started service.
        shadowOf(Looper.getMainLooper()).idle();
        runUpdateService();
        assertEquals("flag_usd", Screen.image(widget().findViewById(R.id.iv_widget_first_flag)));
        assertEquals(app.getColor(R.color.widget_bg_light), background(R.id.launch_app_layout));
        // USD/RUB = 50 / 1 = 50 on the left, EUR/RUB = 50 / 0.5 = 100 on the right, and gray mode
        // replaces the green background.
        assertEquals("50.0000 up | 100.0000 up", rates());
    }

    @Test
    public void theFirstWidgetSchedulesUpdatesAndTheLastCancelsThem() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        // The enabled broadcast, which Android sends for the first placed widget, schedules a
        // repeating half-hour alarm.
        send(AppWidgetManager.ACTION_APPWIDGET_ENABLED);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_HALF_HOUR, alarm.getIntervalMs());

        // The alarm's broadcast starts a fetch.
        alarm.operation.send();
        // Idling delivers the alarm's broadcast to the widget, which starts the update service.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UpdateWidgetService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        send(AppWidgetManager.ACTION_APPWIDGET_DISABLED);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    /**
     * Sends an explicit broadcast to the provider and idles the main looper, so its onReceive has
     * run before any check.
     */
    private void send(String action) {
        app.sendBroadcast(new Intent(app, RatesWidget.class).setAction(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the service that the widget started, and the update broadcast it sends when done. */
    private void runUpdateService() throws InterruptedException {
        // Fails unless the oldest started service is UpdateWidgetService.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(UpdateWidgetService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(UpdateWidgetService.class, intent).create().startCommand(0, 1);
        // The service stops itself right after its update broadcast.
        for (int i = 0; i < 500 && shadowOf(app).getNextStoppedService() == null; i++) {
            Thread.sleep(10);
        }
        // The wait gives up silently after about 500 × 10 ms = 5 s. Idling then lets the widget
        // receive the service's update broadcast and redraw.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View widget() {
        // Read anew on each call because views are recreated on every update, so a view kept from
        // earlier would show stale content.
        return shadowOf(manager).getViewFor(widgetId);
    }

    private String rates() {
        return Screen.text(widget(), R.id.tv_widget_left_rate) + " " + Screen.image(widget().findViewById(R.id.iv_widget_left_arrow))
                + " | " + Screen.text(widget(), R.id.tv_widget_right_rate) + " "
                + Screen.image(widget().findViewById(R.id.iv_widget_right_arrow));
    }

    private int background(int id) {
        // Only a ColorDrawable background can be read, and any other drawable makes the cast
        // throw.
        return ((ColorDrawable) widget().findViewById(id).getBackground()).getColor();
    }
}
