/*
 * Starts the basic-phone download service for the received broadcast when the device is a basic
 * feature phone; on other devices it calls BatteryUtils to disable the feature and stops.
 */
package com.pelvatix.mips.services.basicphone.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvatix.mips.services.basicphone.services.MVSBPDownloadService;

import unnamed.BasicPhoneLogger;
import unnamed.BatteryUtils;
import unnamed.ConnectivityUtils;

public class BasicPhonePluginReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any Throwable is caught and logged, so a failure never propagates out of onReceive.
        try {
            BasicPhoneLogger.log("BasicPhonePluginReceiver started.");
            // check if this is a Basic Feature Phone
            boolean isBasicFeature = ConnectivityUtils.isBasicFeaturePhone(context);
            if (!isBasicFeature) {
                BasicPhoneLogger.log("Not a Basic Feature Phone");
                BatteryUtils.disableForNonBasicPhone(context);
                return;
            }
            // Only the action of this intent is carried into the download request.
            MVSBPDownloadService.start(context, intent);
        } catch (Throwable t) {
            BasicPhoneLogger.error("Exception in BasicPhonePluginReceiver : " + t.getMessage());
        }
    }
}
