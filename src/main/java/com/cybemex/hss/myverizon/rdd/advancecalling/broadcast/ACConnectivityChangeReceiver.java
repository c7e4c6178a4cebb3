/*
 * Filters connectivity-change broadcasts and hands the accepted ones to ConnectivityChangeHandler
 * through a service. A broadcast passes only if its action matches, its subscription qualifies on
 * multi-SIM devices, isMvmApp is false and isCarrierDeviceOrSim holds. The networkInfo parcelable
 * is copied into an intent for ACConnectivityChangeService, which either runs as a started
 * IntentService or is enqueued through ACConnectivityChangeJobIntentService. Exceptions are logged
 * and swallowed.
 */
package com.cybemex.hss.myverizon.rdd.advancecalling.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;

import com.cybemex.hss.myverizon.rdd.advancecalling.service.ACConnectivityChangeJobIntentService;
import com.cybemex.hss.myverizon.rdd.advancecalling.service.ACConnectivityChangeService;

import unnamed.DeviceInfoUtils;
import unnamed.Log2;

public class ACConnectivityChangeReceiver extends BroadcastReceiver {
    public final String tag = "ACConnectivityChangeReceiver";

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        Log2.debug("ACConnectivityChangeReceiver onReceive: " + intent.getAction());
        // Calling equalsIgnoreCase on the constant means a null action just fails the match
        // instead of throwing.
        if (!"com.pelvatix.net.CONNECTIVITY_CHANGE".equalsIgnoreCase(intent.getAction())) {
            Log2.debug("ACConnectivityChangeReceiver incorrect action. Returning...");
            return;
        }
        try {
            // -999 is the fallback when the subscription extra is absent, so a multi-SIM broadcast
            // without it is dropped. A value of -2 bypasses the carrier-SIM check, and every other
            // id must pass isCarrierSim. Single-SIM devices skip this block entirely.
            if (DeviceInfoUtils.isMultiSim(context)) {
                int subId = intent.getIntExtra("com.pelvatix.provider.Settings.EXTRA_SIM_SUBID", -999);
                Log2.debug("ACConnectivityChangeReceiver extraSubID: " + subId);
                if (subId == -999) {
                    Log2.debug("ACConnectivityChangeReceiver is default -999, returning...");
                    return;
                } else if (subId != -2) {
                    Log2.debug("ACConnectivityChangeReceiver extraSubID is not -2 (wifi)");
                    if (!DeviceInfoUtils.isCarrierSim(context, subId)) {
                        Log2.debug("ACConnectivityChangeReceiver extraSubID is not a Acme Sim");
                        Log2.debug("ACConnectivityChangeReceiver returning...");
                        return;
                    }
                }
            }
            Log2.info("RDD_AdvanceCalling", "ACConnectivityChangeReceiver Receiver detected.");
            // When this is true the receiver tries to disable the RDD components and returns
            // whether or not that succeeds, so nothing is dispatched.
            if (DeviceInfoUtils.isMvmApp(context)) {
                Log2.info("RDD_AdvanceCalling", "App is MVM. Disabling RDD Receivers in AcmeApp");
                if (DeviceInfoUtils.disableRddComponents(context)) {
                    Log2.info("RDD_AdvanceCalling", "Disabling RDD components in MVM is successful.");
                }
                Log2.info("RDD_AdvanceCalling", "Do not handle.. Just return.");
                return;
            }
            if (!DeviceInfoUtils.isCarrierDeviceOrSim(context)) {
                Log2.info("RDD_AdvanceCalling", "Not a acme device or sim. Just return");
                return;
            }
            Log2.info("RDD_AdvanceCalling", "ACConnectivityChangeReceiver TRIGGER_ACTION " + intent.getAction());
            NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra("networkInfo");
            Log2.info("RDD_AdvanceCalling", "Start ACConnectivityChangeService");
            Intent serviceIntent = new Intent(context, ACConnectivityChangeService.class);
            serviceIntent.putExtra("networkInfo", networkInfo);
            // With battery optimization on, the intent starts the plain service. Otherwise it is
            // enqueued as job work under the fixed id that ACConnectivityChangeJobIntentService
            // uses.
            if (DeviceInfoUtils.isBatteryOptimizationOn(context)) {
                Log2.info("RDD_AdvanceCalling", "Battery Optimization is true: Run ACConnectivityChangeService Intent Service");
                context.startService(serviceIntent);
            } else {
                Log2.info("RDD_AdvanceCalling", "Battery Optimization is false: Run ACConnectivityChange Job Intent Service");
                ACConnectivityChangeJobIntentService.enqueueJob(context, serviceIntent);
            }
            Log2.info("RDD_AdvanceCalling", "ACConnectivityChangeReceiver EXIT");
        } catch (Exception e) {
            Log2.error("RDD_AdvanceCalling", "Exception in ACConnectivityChangeReceiver : " + e);
        }
    }
}
