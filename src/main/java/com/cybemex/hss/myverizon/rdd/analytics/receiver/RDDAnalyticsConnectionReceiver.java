/*
 * Turns a connectivity-change broadcast into a request for the connection service. After the
 * device/SIM check and an action check, onReceive reads the NetworkInfo attached to the broadcast.
 * It copies the network's type name, subtype name and state as strings into a service intent,
 * along with the receive time and TRIGGER 4. That intent is started directly or enqueued as job
 * work, depending on battery optimization. When no NetworkInfo is attached, only a log line is
 * written.
 */
package com.cybemex.hss.myverizon.rdd.analytics.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cybemex.hss.myverizon.rdd.analytics.service.connectionService.RDDAnalyticsConnectionJobIntentService;
import com.cybemex.hss.myverizon.rdd.analytics.service.connectionService.RDDAnalyticsConnectionService;

import unnamed.DeviceInfoUtils;
import unnamed.Log2;

public class RDDAnalyticsConnectionReceiver extends BroadcastReceiver {

    @Override public void onReceive(Context context, Intent intent) {
        try {
            Log2.info("RDDAnalyticsConnectionReceiver onReceive() enter!");
            if (!DeviceInfoUtils.isVerizonDeviceOrSim(context)) {
                Log2.info("Not a verizon device or sim. Just return");
                return;
            }

            // The time is taken before the action check, so it reflects arrival and not the moment
            // the intent is built.
            long currenttime = System.currentTimeMillis();
            String action = intent.getAction();
            // Only CONNECTIVITY_ACTION is processed. Any other action returns at once, without the
            // exit log.
            if (!action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                return;
            }

            NetworkInfo nwInfo =
                    (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            // A broadcast without EXTRA_NETWORK_INFO skips the whole dispatch and logs only
            // "Network Info is null".
            if (nwInfo != null) {
                String type = nwInfo.getTypeName();
                // State is sent as the text of its enum name, for example CONNECTED or
                // DISCONNECTED.
                String state = nwInfo.getState().toString();
                String subType = nwInfo.getSubtypeName().toString();

                Log2.info("*********Connectivity Change Happened*********.");

                Intent serviceIntent =
                        new Intent(context, RDDAnalyticsConnectionService.class);
                serviceIntent.putExtra("CURRENTTIME", currenttime);
                serviceIntent.putExtra("networkType", type);
                serviceIntent.putExtra("networkSubType", subType);
                serviceIntent.putExtra("networkState", state);
                serviceIntent.putExtra("TRIGGER", 4);

                // When battery optimization is on, the service is started directly. Otherwise the
                // same intent is enqueued as job work.
                if (DeviceInfoUtils.isBatteryOptimizationEnabled(context)) {
                    Log2.logWithTag("RDD_Analytics",
                            "Battery Optimization is true: Run Intent Service");
                    context.startService(serviceIntent);
                } else {
                    Log2.logWithTag("RDD_Analytics",
                            "Battery Optimization is false: Run Job Intent Service");
                    RDDAnalyticsConnectionJobIntentService.enqueue(context, serviceIntent);
                }
            } else {
                Log2.info("Network Info is null");
            }

            Log2.info("RDDAnalyticsConnectionReceiver onReceive() exit!");
        } catch (Exception e) {
            // Any exception from the extras or the dispatch is logged with its message and
            // dropped.
            Log2.error("Exception in RDDAnalyticsConnectionReceiver :" + e.getMessage());
        }
    }
}
