/*
 * On device shutdown, records the shutdown time and starts writing data usage and GPS wake-lock
 * usage to files. After the device/SIM check, the time goes to RddPreferences first.
 * DataUsageWriter and GpsWakelockWriter then each run on a new thread of their own. The context
 * parameter is final so both anonymous Runnables can capture it.
 */
package com.cybemex.hss.myverizon.rdd.analytics.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.DeviceInfoUtils;
import unnamed.RddPreferences;
import unnamed.GpsWakelockWriter;
import unnamed.Log2;
import unnamed.DataUsageWriter;

public class RDDAnalyticsShutdownReceiver extends BroadcastReceiver {

    @Override public void onReceive(final Context context, Intent intent) {
        try {
            Log2.info("RDDAnalyticsShutdownReceiver onReceive() enter!");
            Log2.info("*********Device Shutdown Received.*********.");
            if (!DeviceInfoUtils.isVerizonDeviceOrSim(context)) {
                Log2.info("Not a verizon device or sim. Just return");
                return;
            }

            // The time is saved synchronously before either thread starts, so it does not depend
            // on the file writers.
            RddPreferences.saveShutdownTime(context, System.currentTimeMillis());

            // The two writers run on separate plain threads started back to back. They run
            // alongside each other and after onReceive returns, and nothing waits for them.
            Thread dataWriterThread = new Thread(new Runnable() {
                @Override public void run() {
                    Log2.info("RDDAnalyticsShutdownReceiver Thread to saveDataUsageInFile enter!");
                    DataUsageWriter.saveDataUsageInFile(context);
                    Log2.info("RDDAnalyticsShutdownReceiver Thread to saveDataUsageInFile exit!");
                }
            });

            dataWriterThread.start();

            Thread gpsWakeLockThread = new Thread(new Runnable() {
                @Override public void run() {
                    Log2.info("RDDAnalyticsShutdownReceiver Thread to writeGPSWakelockUsageToFile enter!");
                    GpsWakelockWriter.writeGpsWakelockUsageToFile(context);
                    Log2.info("RDDAnalyticsShutdownReceiver Thread to writeGPSWakelockUsageToFile exit!");
                }
            });

            gpsWakeLockThread.start();

            Log2.info("RDDAnalyticsShutdownReceiver onReceive() exit!");
        } catch (Exception e) {
            // Exceptions from the check, the save or thread start-up are logged. Errors inside the
            // threads are not caught here.
            Log2.error("Exception in RDDAnalyticsShutdownReceiver : " + e.getMessage());
        }
    }
}
