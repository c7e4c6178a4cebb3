package unnamed;

import android.content.Context;
import android.content.Intent;

import com.cybemex.hss.myverizon.rdd.advancecalling.service.ACIMSRegistrationService;
import com.cybemex.hss.myverizon.rdd.advancecalling.service.SettingsChangeService;

import org.json.JSONObject;

/**
 * Keeps a changed system setting (key, previous and new value) and hands the change to the
 * Advanced Calling settings service, which applies its own checks ("prepare"); a change of the IMS
 * registration status also goes to the IMS registration history.
 */
public class SettingsChangeIntentHandler {
    public final Context context;

    public SettingsChangeIntentHandler(Context context) {
        this.context = context;
    }

    public void handle(Intent intent) {
        long time = System.currentTimeMillis();
        try {
            JSONObject data = new JSONObject();
            data.put("setting", intent.getStringExtra("setting"));
            data.put("previous_value", intent.getStringExtra("previous_value"));
            data.put("new_value", intent.getStringExtra("new_value"));
            AnalyticsStore.record(context, AnalyticsStore.SETTING, 7, time, data);
        } catch (Exception e) {
            Log2.error("RDD_Analytics", "SettingsChangeIntentHandler: " + e);
        }
        Intent work = new Intent(intent);
        work.setClass(context, SettingsChangeService.class);
        work.putExtra("task", "prepare");
        work.putExtra("action", "com.pelvatix.provider.ACTION_SETTING_CHANGED");
        work.putExtra("time_stamp", time);
        BaseJobIntentService.enqueueWork(context, SettingsChangeService.class, 13020, work);
        if ("ims_reg_status".equals(intent.getStringExtra("setting"))) {
            Intent registration = new Intent(context, ACIMSRegistrationService.class);
            registration.putExtra("state", intent.getStringExtra("new_value"));
            registration.putExtra("time_stamp", time);
            BaseJobIntentService.enqueueWork(context, ACIMSRegistrationService.class, 13021, registration);
        }
    }
}
