/*
 * Sets or cancels a repeating alarm that broadcasts AUTO_UPDATE to RatesWidget every half hour.
 */
package scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.jaldalia.forexcurrencies.RatesWidget;

/**
 * Repeating alarm that sends RatesWidget the AUTO_UPDATE broadcast while widgets exist.
 */
public class WidgetScheduler {

    private final Context context;

    public WidgetScheduler(Context context) {
        this.context = context;
    }

    public void schedule() {
        // ELAPSED_REALTIME counts from boot, including sleep, and does not wake the device; the
        // first alarm fires half an hour after scheduling.
        getAlarmManager().setRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HALF_HOUR,
                AlarmManager.INTERVAL_HALF_HOUR, getUpdateIntent());
    }

    public void cancel() {
        getAlarmManager().cancel(getUpdateIntent());
    }

    private AlarmManager getAlarmManager() {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Built the same way on every call, so the PendingIntent passed to cancel matches the one
     * passed to schedule and the alarm is found.
     */
    private PendingIntent getUpdateIntent() {
        Intent intent = new Intent(context, RatesWidget.class);
        intent.setAction("AUTO_UPDATE");
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }
}
