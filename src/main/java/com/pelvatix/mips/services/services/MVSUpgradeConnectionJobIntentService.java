/*
 * Job-queue handler for upgrade connection work. It records START_PROFILE_DOWNLOAD with the
 * MVS_upgrade_profile_download label and gives the intent, whether an on-demand request or a
 * forced trigger, to a new ProfileDownloadWorker.
 */
package com.pelvatix.mips.services.services;

import android.content.Intent;

import unnamed.BaseJobIntentService;
import unnamed.SkuTracker;
import unnamed.ProfileDownloadWorker;
import unnamed.Logger;

public class MVSUpgradeConnectionJobIntentService extends BaseJobIntentService {
    @Override
    public void onHandleWork(Intent intent) {
        Logger.log("MVSUpgradeConnectionJobIntentService -> onHandleWork");
        SkuTracker.trackEvent(this, "START_PROFILE_DOWNLOAD", "MVS_upgrade_profile_download");
        ProfileDownloadWorker profileDownloadWorker = new ProfileDownloadWorker();
        profileDownloadWorker.process(MVSUpgradeConnectionJobIntentService.this, intent);
    }
}
