/*
 * After a package broadcast, tracks the self-update, queues an SKU retry, sets the status to
 * UPGRADED with the current time and deletes the stored APK file. It then sets Wi-Fi calling,
 * sends a force-default-profile broadcast to this app, and runs cleanup. Any Throwable stops the
 * remaining steps and is logged.
 */
package com.pelvatix.mips.services.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvatix.mips.services.sku.service.SKURetryService;

import unnamed.AppConstants;
import unnamed.Logger;
import unnamed.PreferenceStore;
import unnamed.SkuEntryStatus;
import unnamed.SkuTracker;
import unnamed.SkuUtils;
import unnamed.TimeUtils;
import unnamed.WifiCallingSettings;

public class PackageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Logger.debug(AppConstants.TAG, "PackageReceiver MVS Upgraded...");
            Logger.debug(AppConstants.TAG, "PackageReceiver Time diff in millis: " + (System.currentTimeMillis() - PreferenceStore.getLastTimestamp(context)));
            SkuTracker.trackUpdate(context, "MVS_SELF_UPDATE:1.0.221.1", "MVS_SELF_UPDATE");
            SKURetryService.enqueueRetry(context, intent.getAction());
            TimeUtils.setStatus(context, SkuEntryStatus.UPGRADED);
            TimeUtils.setLastTime(context, System.currentTimeMillis());
            String apkPath = TimeUtils.getApkPath(context);
            Logger.debug(AppConstants.TAG, "Deleting MVS APK : " + apkPath);
            SkuUtils.deleteFile(apkPath);
            // Wi-Fi calling is changed only when available: an override or a negative shouldEnable
            // disables it, and otherwise it is enabled.
            if (WifiCallingSettings.isWifiCallingAvailable(context.getApplicationContext())) {
                if (WifiCallingSettings.isOverridden(context.getApplicationContext()) ||
                        !WifiCallingSettings.shouldEnable(context.getApplicationContext())) {
                    WifiCallingSettings.disable(context.getApplicationContext());
                } else {
                    WifiCallingSettings.enable(context.getApplicationContext());
                }
            }
            sendForceDefaultProfileBroadcast(context);
            SkuUtils.cleanUp(context.getApplicationContext());
        } catch (Throwable t) {
            Logger.error(AppConstants.TAG, "Exception in PackageReceiver : " + t.getMessage());
        }
    }

    public void sendForceDefaultProfileBroadcast(Context context) {
        Intent intent = new Intent();
        // setPackage limits delivery to receivers inside this app.
        intent.setPackage(context.getPackageName());
        intent.setAction("com.pelvatix.mips.services.FORCE_DEFAULT_PROFILE_APPLY");
        context.sendBroadcast(intent);
    }
}
