/*
 * Job-queue path for single-app download requests, run for job 1304. It records a
 * START_PROFILE_DOWNLOAD event typed as a download request, then passes the intent with its
 * packageName extra to DownloadRequestHandler.
 */
package com.pelvatix.mips.services.sku.service;

import android.content.Intent;

import unnamed.BaseJobIntentService;
import unnamed.DownloadRequestHandler;
import unnamed.Logger;
import unnamed.SkuTracker;

public class SKUDownloadRequestJobIntentService extends BaseJobIntentService {
    @Override
    public void onHandleWork(Intent intent) {
        Logger.log("SKUDownloadRequestJobIntentService -> onHandleWork");
        SkuTracker.trackEventWithType(this, "START_PROFILE_DOWNLOAD",
                "SKU_profile_download_request");
        DownloadRequestHandler handler = new DownloadRequestHandler();
        handler.handle(this, intent);
    }
}
