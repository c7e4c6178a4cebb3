/*
 * Turns the boot-completed broadcast into a timestamped request for the shared plug-in and
 * boot-complete service. After the device/SIM check passes, onReceive reads both clocks and puts
 * them in the service intent with a TRIGGER value. It then starts the service directly or enqueues
 * it as job work, depending on battery optimization. Exceptions are logged and not rethrown.
 */
package com.cybemex.hss.myverizon.rdd.analytics.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.cybemex.hss.myverizon.rdd.analytics.service.pluginBootCompleteService.RDDAnalyticsPlugINAndBootCompleteJobIntentService;
import com.cybemex.hss.myverizon.rdd.analytics.service.pluginBootCompleteService.RDDAnalyticsPlugINAndBootCompleteService;

import unnamed.DeviceInfoUtils;
import unnamed.Log2;

public class RDDAnalyticsBootCompletedReceiver extends BroadcastReceiver {

    @Override public void onReceive(Context context, Intent intent) {
        try {
            Log2.info("RDDAnalyticsBootCompletedReceiver onReceive() enter!");
            // Devices that fail the device/SIM check return before any clock is read or any
            // service is contacted.
            if (!DeviceInfoUtils.isVerizonDeviceOrSim(context)) {
                Log2.info("Not a verizon device or sim. Just return");
                return;
            }

            // Both clocks are read at the same moment. currentTimeMillis is wall-clock time and
            // can be changed on the device, while elapsedRealtime counts from boot.
            long currenttime = System.currentTimeMillis();
            long elapsedRealTime = SystemClock.elapsedRealtime();
            Log2.info("*********Boot Complete Received.*********.");

            Intent serviceIntent =
                    new Intent(context, RDDAnalyticsPlugINAndBootCompleteService.class);

            serviceIntent.putExtra("CURRENTTIME", currenttime);
            serviceIntent.putExtra("ELAPSEDREALTIME", elapsedRealTime);
            // This receiver sends TRIGGER 3. The plug-in receiver sends 0 to the same service
            // class.
            serviceIntent.putExtra("TRIGGER", 3);

            // The one intent goes one of two ways: a plain startService when battery optimization
            // is reported on, otherwise the job-intent service's enqueue.
            if (DeviceInfoUtils.isBatteryOptimizationEnabled(context)) {
                Log2.logWithTag("RDD_Analytics",
                        "Battery Optimization is true: Run Intent Service");
                context.startService(serviceIntent);
            } else {
                Log2.logWithTag("RDD_Analytics",
                        "Battery Optimization is false: Run Job Intent Service");
                RDDAnalyticsPlugINAndBootCompleteJobIntentService.enqueue(context,
                        serviceIntent);
            }

            Log2.info("RDDAnalyticsBootCompletedReceiver onReceive() exit!");
        } catch (Exception e) {
            // Failures in the checks, in building the intent or in dispatch are logged here and
            // not rethrown.
            Log2.error("Exception in RDDAnalyticsBootCompletedReceiver : " + e.getMessage());
        }
    }
}
