package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.cybemex.hss.myverizon.rdd.analytics.receiver.RDDAnalyticsMidnightAlarmReceiver;

import org.json.JSONObject;

import java.util.Calendar;

/**
 * Keeps a plug-in (trigger 0) or boot (trigger 3) with the battery level and the boot time; after a
 * boot it sets the daily midnight alarm again, since alarms do not survive a reboot.
 */
public class PluginBootCompleteIntentHandler {
    public final Context context;

    public PluginBootCompleteIntentHandler(Context context) {
        this.context = context;
    }

    public void handle(Intent intent) {
        try {
            int trigger = intent.getIntExtra("TRIGGER", 0);
            long time = intent.getLongExtra("CURRENTTIME", System.currentTimeMillis());
            JSONObject data = new JSONObject();
            data.put("batterylevel", BatteryUtils.getBatteryLevel(context));
            data.put("boottime", time - intent.getLongExtra("ELAPSEDREALTIME", 0L));
            AnalyticsStore.record(context, trigger == 3 ? AnalyticsStore.BOOT : AnalyticsStore.PLUGIN, trigger, time, data);
            if (trigger == 3) {
                scheduleMidnightAlarm(context);
            }
        } catch (Exception e) {
            Log2.error("RDD_Analytics", "PluginBootCompleteIntentHandler: " + e);
        }
    }

    /** The next midnight, then every day, delivered to RDDAnalyticsMidnightAlarmReceiver. */
    public static void scheduleMidnightAlarm(Context context) {
        Calendar midnight = Calendar.getInstance();
        midnight.setTimeInMillis(TimeUtils.startOfDay(System.currentTimeMillis()));
        midnight.add(Calendar.DAY_OF_YEAR, 1);
        PendingIntent operation = PendingIntent.getBroadcast(context, 5,
                new Intent(context, RDDAnalyticsMidnightAlarmReceiver.class), PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setInexactRepeating(
                AlarmManager.RTC_WAKEUP, midnight.getTimeInMillis(), AlarmManager.INTERVAL_DAY, operation);
    }
}
