/*
 * Starts or stops GPS and network collection when its one settings broadcast arrives, matching the
 * action case-insensitively and ignoring any other action.
 */
package com.cybemex.hss.myverizon.rdd.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.DeviceInfoUtils;
import unnamed.FeatureFlags;
import unnamed.ConnectivityUtils;
import unnamed.Log2;

public class SUWReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log2.d("SUWReceiver: " + intent.getAction());

        if (!"com.pelvatix.mips.services.BROADCAST_SUW_SETTINGS".equalsIgnoreCase(intent.getAction())) {
            Log2.d("SUWReceiver incorrect action. Returning...");
            return;
        }

        // Each collection is decided separately. It stops when its flag reads "disabled" in any
        // letter case or the device is a feature phone, and starts otherwise, so a null or unknown
        // flag starts it. An exception is only logged, and one thrown in the GPS step skips the
        // network step.
        try {
            // Handling Gps Location Collection
            if ("disabled".equalsIgnoreCase(FeatureFlags.getGpsStatus(context)) || ConnectivityUtils.isFeaturePhone(context)) {
                DeviceInfoUtils.stopGpsCollection(context);
                Log2.d("Location collection is disabled or device is featurephone. Returning... ");
            } else {
                DeviceInfoUtils.startGpsCollection(context);
            }

            // Handling Network Connections Collection
            if ("disabled".equalsIgnoreCase(FeatureFlags.getNetworkStatus(context)) || ConnectivityUtils.isFeaturePhone(context)) {
                DeviceInfoUtils.stopNetworkCollection(context);
                Log2.d("Location collection is disabled or device is featurephone. Returning... ");
            } else {
                DeviceInfoUtils.startNetworkCollection(context);
            }
        } catch (Exception e) {
            Log2.d("Exception in SUWReceiver: " + e.getMessage());
        }
    }
}
