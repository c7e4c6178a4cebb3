/*
 * Queues a single app's download request from SKURequestDownloadreceiver for
 * DownloadRequestHandler. enqueueDownloadRequest puts the package name under packageNameKey and
 * routes by BatteryUtils.isBatteryOptimized. When it returns true, this IntentService is started.
 * When it returns false, job 1304 is enqueued on SKUDownloadRequestJobIntentService. Both routes
 * record the same tracking event before handing over the intent.
 */
package com.pelvatix.mips.services.sku.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import unnamed.BaseJobIntentService;
import unnamed.BatteryUtils;
import unnamed.DownloadRequestHandler;
import unnamed.Logger;
import unnamed.SkuTracker;

public class SKUDownloadRequestService extends IntentService {

    /**
     * Extra key shared by both routes. It is public, static and not final, so reassigning it
     * changes the key for every intent built afterwards.
     */
    public static String packageNameKey = "packageName";

    public SKUDownloadRequestService() {
        super("SKUDownloadRequestService");
    }

    /**
     * The package name is stored as given; the receiver already returns before calling here when
     * it is null.
     */
    public static void enqueueDownloadRequest(Context context, String packageName) {
        if (BatteryUtils.isBatteryOptimized(context)) {
            Logger.log("SKUDownloadRequestService : MVS is not optimized for battery");
            Intent requestIntent = new Intent(context, SKUDownloadRequestService.class);
            requestIntent.putExtra(packageNameKey, packageName);
            context.startService(requestIntent);
        } else {
            Logger.log("SKUDownloadRequestService : MVS is optimized for battery");
            Intent requestIntent = new Intent(context, SKUDownloadRequestJobIntentService.class);
            requestIntent.putExtra(packageNameKey, packageName);
            BaseJobIntentService.enqueueWork(context, SKUDownloadRequestJobIntentService.class, 1304, requestIntent);
        }
    }

    @Override
    public void onHandleIntent(Intent intent) {
        Logger.log("SKUDownloadRequestService -> onHandleIntent");
        SkuTracker.trackEventWithType(this, "START_PROFILE_DOWNLOAD",
                "SKU_profile_download_request");
        DownloadRequestHandler handler = new DownloadRequestHandler();
        handler.handle(this, intent);
    }
}
