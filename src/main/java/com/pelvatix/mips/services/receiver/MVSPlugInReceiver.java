/*
 * On each broadcast it receives, logs a warning and records a tracking event, then starts a silent
 * upgrade unless the device is a feature phone. Tracking happens before the feature-phone check,
 * so it is recorded on every device.
 */
package com.pelvatix.mips.services.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvatix.mips.services.services.MVSSilentUpgradeService;

import unnamed.ConnectivityUtils;
import unnamed.Logger;
import unnamed.SkuTracker;

public class MVSPlugInReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Logger.warn("Device connected to power. MVS githash is eecd5ed");
            SkuTracker.track(context, "MVS_power_connected");
            if (ConnectivityUtils.isFeaturePhone(context.getApplicationContext())) {
                Logger.info("MVSPlugInReceiver : App upgrade is not available for feature phone. Return");
                return;
            }
            MVSSilentUpgradeService.startSilentUpgrade(context);
        } catch (Exception e) {
            Logger.error("Exception in MVSPlugInReceiver : " + e.getMessage());
        }
    }
}
