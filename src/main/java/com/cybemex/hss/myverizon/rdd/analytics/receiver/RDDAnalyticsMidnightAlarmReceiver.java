/*
 * Turns the midnight alarm broadcast into a request for the midnight service. After the device/SIM
 * check, onReceive acquires a wake lock through WakeLockHelper and reads both clocks. It tags the
 * service intent with TRIGGER 5 and starts or enqueues the service, depending on battery
 * optimization. An inner catch covers this sequence, so the exit log is still written when it
 * fails.
 */
package com.cybemex.hss.myverizon.rdd.analytics.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.cybemex.hss.myverizon.rdd.analytics.service.midnightService.RDDAnalyticsMidnightJobIntentService;
import com.cybemex.hss.myverizon.rdd.analytics.service.midnightService.RDDAnalyticsMidnightService;

import unnamed.DeviceInfoUtils;
import unnamed.WakeLockHelper;
import unnamed.Log2;

public class RDDAnalyticsMidnightAlarmReceiver extends BroadcastReceiver {

    @Override public void onReceive(Context context, Intent intent) {
        try {
            Log2.info("RDDAnalyticsMidnightAlarmReceiver onReceive() enter!");
            // Devices that fail the device/SIM check return before any wake lock is taken.
            if (!DeviceInfoUtils.isVerizonDeviceOrSim(context)) {
                Log2.info("Not a verizon device or sim. Just return");
                return;
            }

            Log2.info("*********Midnigth Alarm Received.*********.");
            try {
                // The wake lock is acquired before the service request is built. If acquiring it
                // throws, the inner catch logs the error and no service is started.
                WakeLockHelper.acquireWakelock(context);

                Log2.info("Wakelock acquired.");

                // Both clocks are read after the wake lock is held, so they record the moment of
                // hand-off rather than the alarm's delivery.
                long currenttime = System.currentTimeMillis();
                long elapsedRealTime = SystemClock.elapsedRealtime();

                Intent serviceIntent = new Intent(context, RDDAnalyticsMidnightService.class);
                serviceIntent.putExtra("CURRENTTIME", currenttime);
                serviceIntent.putExtra("ELAPSEDREALTIME", elapsedRealTime);
                serviceIntent.putExtra("TRIGGER", 5);

                // When battery optimization is on, the service is started directly. Otherwise the
                // intent is enqueued as job work.
                if (DeviceInfoUtils.isBatteryOptimizationEnabled(context)) {
                    Log2.logWithTag("RDD_Analytics",
                            "Battery Optimization is true: Run Intent Service");
                    context.startService(serviceIntent);
                } else {
                    Log2.logWithTag("RDD_Analytics",
                            "Battery Optimization is false: Run Job Intent Service");
                    RDDAnalyticsMidnightJobIntentService.enqueue(context, serviceIntent);
                }
            } catch (Exception e) {
                // Logged and swallowed here, so control still reaches the exit log below.
                Log2.error("Exception in RDDAnalyticsMidnightAlarmReceiver:onReceive "
                        + e.getMessage());
            }

            Log2.info("RDDAnalyticsMidnightAlarmReceiver onReceive() exit!");
        } catch (Exception e) {
            Log2.error("Exception in RDDAnalyticsMidnightAlarmReceiver : " + e.getMessage());
        }
    }
}
