package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * When the 30-minute charging alarm fires: one sample of how the battery charged since the alarm
 * was set (levels, times, the system's estimate of the charge time left at both ends) is added to
 * the stored samples, which the next upload sends.
 */
public class ProactiveDataGatherer {
    public final Context context;

    public ProactiveDataGatherer(Context context) {
        this.context = context;
    }

    public void processData(Intent intent) {
        try {
            if (!ProactivePrefs.isAlarmActive(context)) {
                Log2.log(ProactiveUploader.logTag, "No charge measurement running.");
                return;
            }
            JSONObject sample = new JSONObject();
            sample.put("starttime", ProactivePrefs.getAlarmStartTime(context));
            sample.put("endtime", System.currentTimeMillis());
            sample.put("startbattery", ProactivePrefs.getBatteryLevelAtStart(context));
            sample.put("endbattery", BatteryUtils.getBatteryLevel(context));
            sample.put("startchargetimeremaining", ProactivePrefs.getChargeTimeRemaining(context));
            sample.put("endchargetimeremaining",
                    ((BatteryManager) context.getSystemService(Context.BATTERY_SERVICE)).computeChargeTimeRemaining());
            JSONArray samples = new JSONArray(ProactivePrefs.getProactiveJson(context));
            samples.put(sample);
            ProactivePrefs.setProactiveJson(context, samples.toString());
        } catch (Exception e) {
            Log2.log(ProactiveUploader.logTag, "Exception in processData: " + e.getMessage());
        } finally {
            ProactivePrefs.setAlarmActive(context, false);
        }
    }
}
