package unnamed;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import org.json.JSONObject;

/**
 * The daily snapshot at midnight: battery level and the display settings of the day; records older
 * than seven days are dropped. Releases the wake lock that the alarm receiver took.
 */
public class MidnightIntentHandler {
    public final Context context;

    public MidnightIntentHandler(Context context) {
        this.context = context;
    }

    public void handle(Intent intent) {
        AnalyticsStore store = new AnalyticsStore(context);
        try {
            long time = intent.getLongExtra("CURRENTTIME", System.currentTimeMillis());
            JSONObject data = new JSONObject();
            data.put("batterylevel", BatteryUtils.getBatteryLevel(context));
            data.put("screen_brightness", Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
            data.put("screen_off_timeout", Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1));
            store.add(AnalyticsStore.MIDNIGHT, intent.getIntExtra("TRIGGER", 5), time, data);
            store.deleteBefore(TimeUtils.startOfDay(TimeUtils.daysAgo(7)));
        } catch (Exception e) {
            Log2.error("RDD_Analytics", "MidnightIntentHandler: " + e);
        } finally {
            store.close();
            WakeLockHelper.release();
        }
    }
}
