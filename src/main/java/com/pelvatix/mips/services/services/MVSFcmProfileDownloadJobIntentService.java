/*
 * Job-queue entry point for the FCM profile download. onHandleWork logs, records a
 * START_PROFILE_DOWNLOAD event with the FCM_profile_download label, then passes the received
 * intent, with any ISFORCETRIGGER extra, to a new ProfileDownloadWorker.
 */
package com.pelvatix.mips.services.services;

import android.content.Intent;

import unnamed.BaseJobIntentService;
import unnamed.SkuTracker;
import unnamed.ProfileDownloadWorker;
import unnamed.Logger;

public class MVSFcmProfileDownloadJobIntentService extends BaseJobIntentService {
    @Override
    public void onHandleWork(Intent intent) {
        Logger.log("MVSFcmProfileDownloadJobIntentService -> onHandleWork");
        SkuTracker.trackEvent(this, "START_PROFILE_DOWNLOAD", "FCM_profile_download");
        ProfileDownloadWorker profileDownloadWorker = new ProfileDownloadWorker();
        profileDownloadWorker.process(MVSFcmProfileDownloadJobIntentService.this, intent);
    }
}
