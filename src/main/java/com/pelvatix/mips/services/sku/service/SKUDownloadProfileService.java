/*
 * Starts a profile download in the background; MVSSKUReceiver calls it with the current time.
 * enqueueDownloadProfile stores that time as the STARTTIME extra and picks a route with
 * BatteryUtils.isBatteryOptimized. When it returns true, this IntentService is started. When it
 * returns false, job 1303 is enqueued on SKUDownloadProfileJobIntentService. Either way, a
 * tracking event is recorded before DownloadProfileHandler receives the intent.
 */
package com.pelvatix.mips.services.sku.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import unnamed.BaseJobIntentService;
import unnamed.BatteryUtils;
import unnamed.DownloadProfileHandler;
import unnamed.Logger;
import unnamed.SkuTracker;

public class SKUDownloadProfileService extends IntentService {

    public SKUDownloadProfileService() {
        super("SKUDownloadProfileService");
    }


    /**
     * p is stored under STARTTIME unchanged. Callers in these files pass
     * System.currentTimeMillis() taken when the broadcast arrives, so the value reflects the
     * request time rather than the time the work runs.
     */
    public static void enqueueDownloadProfile(Context context, long p) {
        if (BatteryUtils.isBatteryOptimized(context)) {
            Logger.log("SKUDownloadProfileService : MVS is not optimized for battery");
            Intent profileIntent = new Intent(context, SKUDownloadProfileService.class);
            profileIntent.putExtra("STARTTIME", p);
            context.startService(profileIntent);
        } else {
            Logger.log("SKUDownloadProfileService : MVS is optimized for battery");
            Intent profileIntent = new Intent(context, SKUDownloadProfileJobIntentService.class);
            profileIntent.putExtra("STARTTIME", p);
            BaseJobIntentService.enqueueWork(context, SKUDownloadProfileJobIntentService.class, 1303, profileIntent);
        }
    }

    @Override
    public void onHandleIntent(Intent intent) {
        Logger.log("SKUDownloadProfileService -> onHandleIntent");
        SkuTracker.trackEventWithType(this, "START_PROFILE_DOWNLOAD",
                "SKU_profile_download");

        DownloadProfileHandler handler = new DownloadProfileHandler();
        handler.handle(this, intent);
    }
}
