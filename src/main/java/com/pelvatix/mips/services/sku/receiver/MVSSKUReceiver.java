/*
 * On a single-SKU device, refreshes SKU state and zeroes the stored counter and timestamp for
 * every broadcast it receives. Only for the START_VZW_APPS_DOWNLOAD action does it go on to route
 * by the "Reason" extra. The three standard reasons, or no reason at all, start a profile
 * download. The AFW reason starts the AFW installer. The SU trigger reason is written to
 * preferences before a profile download starts. Other actions stop after the reset, and
 * unrecognised reasons stop after reason and trigger are cleared.
 */
package com.pelvatix.mips.services.sku.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.pelvatix.mips.services.sku.service.SKUAFWService;
import com.pelvatix.mips.services.sku.service.SKUDownloadProfileService;

import unnamed.AppConstants;
import unnamed.Logger;
import unnamed.PreferenceStore;
import unnamed.SkuTracker;
import unnamed.SkuUtils;

public class MVSSKUReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        try {

            Logger.info(AppConstants.TAG, "Build.DEVICE : " + Build.DEVICE);
            Logger.info(AppConstants.TAG, "Build.MODEL : " + Build.MODEL);

            Logger.info(AppConstants.TAG, "Intent Action : " + intent.getAction());
            Logger.info(AppConstants.TAG, "MVSSKUReceiver started");

            // Devices that are not single-SKU return before any preference is touched.
            if (!SkuUtils.isSingleSku(context)) {
                Logger.info(AppConstants.TAG, "Not Single SKU. Just return");
                return;
            }

            SkuUtils.refresh(context);

            // The reset happens for every accepted broadcast, before the action is checked.
            PreferenceStore.setCounter(context, 0);
            PreferenceStore.setTimestamp(context, 0L);

            if ("com.pelvatix.mips.START_VZW_APPS_DOWNLOAD".equals(intent.getAction())) {

                String reason = null;
                // The inner try keeps a tracking failure from blocking routing. If getStringExtra
                // itself throws, reason stays null and the profile-download branch is taken.
                try {
                    reason = intent.getStringExtra("Reason");
                    SkuTracker.trackEventWithType(context, reason, "SSKU_UPDATE_TYPE");
                    Logger.info(AppConstants.TAG, "Extra reason: " + reason);
                } catch (Throwable t) {
                    Logger.error(AppConstants.TAG, t.getMessage());
                }
                // Both values are cleared before routing, so only the SU-trigger branch leaves
                // them non-empty.
                PreferenceStore.setReason(context, "");
                PreferenceStore.setTrigger(context, "");
                // Comparison ignores case, and a missing extra is treated like the first three
                // reasons.
                if (reason == null || AppConstants.REASON_FIRST.equalsIgnoreCase(reason)
                        || AppConstants.REASON_SECOND.equalsIgnoreCase(reason)
                        || AppConstants.REASON_THIRD.equalsIgnoreCase(reason)) {

                    SKUDownloadProfileService.enqueueDownloadProfile(context, System.currentTimeMillis());

                } else if (AppConstants.REASON_AFW.equalsIgnoreCase(reason)) {
                    SKUAFWService.startAfw(context);
                } else if (AppConstants.REASON_SU_TRIGGER.equalsIgnoreCase(reason)) {

                    Logger.info(AppConstants.TAG, "SU trigger received.");
                    // Trigger and reason are written before the download is enqueued, so they are
                    // already stored when the download work starts.
                    PreferenceStore.setTrigger(context, AppConstants.REASON_SU_TRIGGER);
                    PreferenceStore.setReason(context, AppConstants.REASON_SU_TRIGGER);
                    SKUDownloadProfileService.enqueueDownloadProfile(context, System.currentTimeMillis());
                }


            }
        } catch (Throwable throwable) {
            Logger.error(AppConstants.TAG, "Exception in MVSSKUReceiver: " + throwable);
        }

    }
}
