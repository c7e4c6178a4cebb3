/*
 * Job-queue path for profile downloads, run for job 1303. It records a START_PROFILE_DOWNLOAD
 * tracking event, then hands the intent with its STARTTIME extra to DownloadProfileHandler, the
 * same steps the IntentService route takes.
 */
package com.pelvatix.mips.services.sku.service;

import android.content.Intent;

import unnamed.BaseJobIntentService;
import unnamed.DownloadProfileHandler;
import unnamed.Logger;
import unnamed.SkuTracker;

public class SKUDownloadProfileJobIntentService extends BaseJobIntentService {
    @Override
    public void onHandleWork(Intent intent) {

        Logger.log("SKUDownloadProfileJobIntentService -> onHandleWork");

        SkuTracker.trackEventWithType(this, "START_PROFILE_DOWNLOAD",
                "SKU_profile_download");

        DownloadProfileHandler handler = new DownloadProfileHandler();
        handler.handle(this, intent);
    }
}
