/*
 * Starts the FCM-triggered profile download in one of two ways, chosen by the battery optimization
 * state. When it runs as a plain IntentService, it records the start event and hands the intent to
 * ProfileDownloadWorker, the same steps its job-queue counterpart takes.
 */
package com.pelvatix.mips.services.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.pelvatix.mips.services.sku.service.SKUDownloadProfileJobIntentService;

import unnamed.BaseJobIntentService;
import unnamed.SkuTracker;
import unnamed.ProfileDownloadWorker;
import unnamed.AppConstants;
import unnamed.Logger;
import unnamed.BatteryUtils;

public class MVSFcmProfileDownloadService extends IntentService {
    public MVSFcmProfileDownloadService() {
        super("MVSFcmProfileDownloadService");
    }

    public static void startProfileDownload(Context context, boolean isForceTrigger) {
        // Start the service directly when not battery optimized, otherwise enqueue the work as a job
        if (BatteryUtils.isNotOptimizedForBattery(context)) {
            Logger.log("MVSFcmProfileDownloadService : MVS is not optimized for battery");
            Intent mvsFcmProfileDownloadService = new Intent(context, MVSFcmProfileDownloadService.class);
            // The worker receives this intent, so the force flag has to ride on it as the
            // ISFORCETRIGGER extra.
            mvsFcmProfileDownloadService.putExtra("ISFORCETRIGGER", isForceTrigger);
            context.startService(mvsFcmProfileDownloadService);
        } else {
            Logger.log("MVSFcmProfileDownloadService : MVS is optimized for battery");
            Intent mMVSSkuDownloadProfile = new Intent(context, SKUDownloadProfileJobIntentService.class);
            mMVSSkuDownloadProfile.putExtra("ISFORCETRIGGER", isForceTrigger);
            // Job id 1750 differs from the ids used by the silent upgrade starter (1200) and the
            // upgrade connection starters (1202).
            BaseJobIntentService.enqueueWork(context, MVSFcmProfileDownloadJobIntentService.class, 1750, mMVSSkuDownloadProfile);
        }
    }

    @Override
    public void onHandleIntent(Intent i) {
        Logger.logWithTag(AppConstants.TAG, "MVSFcmProfileDownloadService onHandleIntent.");
        // The event is recorded before the worker runs, so it is logged even if processing fails.
        SkuTracker.trackEvent(this, "START_PROFILE_DOWNLOAD", "FCM_profile_download");
        ProfileDownloadWorker profileDownloadWorker = new ProfileDownloadWorker();
        profileDownloadWorker.process(MVSFcmProfileDownloadService.this, i);

    }
}
