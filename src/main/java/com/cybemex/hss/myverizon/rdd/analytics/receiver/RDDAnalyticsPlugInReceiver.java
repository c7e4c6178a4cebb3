/*
 * Handles connection to a charger by recording the battery level and requesting the shared plug-in
 * and boot-complete service. After the device/SIM check, the isMvmApp case tries to disable the
 * RDD components and returns. Otherwise onReceive reads both clocks, tags the intent with TRIGGER
 * 0 and saves the current battery level to RddPreferences. It then starts or enqueues the service,
 * depending on battery optimization.
 */
package com.cybemex.hss.myverizon.rdd.analytics.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import com.cybemex.hss.myverizon.rdd.analytics.service.pluginBootCompleteService.RDDAnalyticsPlugINAndBootCompleteJobIntentService;
import com.cybemex.hss.myverizon.rdd.analytics.service.pluginBootCompleteService.RDDAnalyticsPlugINAndBootCompleteService;

import unnamed.DeviceInfoUtils;
import unnamed.RddPreferences;
import unnamed.Log2;

public class RDDAnalyticsPlugInReceiver extends BroadcastReceiver {

    @Override public void onReceive(Context context, Intent intent) {
        try {
            Log2.info("$k - RDDAnalyticsPlugInReceiver onReceive() enter!");
            if (!DeviceInfoUtils.isVerizonDeviceOrSim(context)) {
                Log2.info("Not a verizon device or sim. Just return");
                return;
            }

            // In the isMvmApp case the receiver tries to disable the RDD components and returns
            // whether or not that succeeds, so no level is saved.
            if (DeviceInfoUtils.isMvmApp(context)) {
                Log2.info("App is MVM. Disabling RDD Receivers in MyVerizon");
                if (DeviceInfoUtils.disableRddComponentsInMvm(context)) {
                    Log2.info("Disabling RDD components in MVM is successful.");
                }
                Log2.info("Donot handle.. Just return.");
                return;
            }

            long currenttime = System.currentTimeMillis();
            long elapsedRealTime = SystemClock.elapsedRealtime();
            Log2.info("*********Device connected to Charger*********.");

            Intent serviceIntent = new Intent(context, RDDAnalyticsPlugINAndBootCompleteService.class);
            serviceIntent.putExtra("CURRENTTIME", currenttime);
            serviceIntent.putExtra("ELAPSEDREALTIME", elapsedRealTime);
            // TRIGGER 0 is this receiver's value. The boot receiver sends 3 to the same service
            // class.
            serviceIntent.putExtra("TRIGGER", 0);
            // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast returns
            // its last intent without subscribing, so the level is read synchronously.
            Intent bis = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (bis != null) {
                // The raw level extra is stored, not divided by the scale extra. A missing extra
                // saves -1, and a null sticky intent saves nothing.
                int level = bis.getIntExtra("level", -1);
                RddPreferences.saveBatteryLevelOnPlug(context, level);
            }

            // The level is saved before dispatch, so it is already in preferences when the service
            // request goes out.
            if (DeviceInfoUtils.isBatteryOptimizationEnabled(context)) {
                Log2.logWithTag("RDD_Analytics", "Battery Optimization is true: Run Intent Service");
                context.startService(serviceIntent);
            } else {
                Log2.logWithTag("RDD_Analytics", "Battery Optimization is false: Run Job Intent Service");
                RDDAnalyticsPlugINAndBootCompleteJobIntentService.enqueue(context, serviceIntent);
            }

            Log2.info("RDDAnalyticsPlugInReceiver onReceive() exit!");
        } catch (Exception e) {
            Log2.error("Exception in RDDAnalyticsPlugInReceiver : " + e.getMessage());
        }
    }
}
