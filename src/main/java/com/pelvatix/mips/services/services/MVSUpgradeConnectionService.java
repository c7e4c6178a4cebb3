/*
 * Starts upgrade-connection profile downloads from two entry points: one on demand with site, xid
 * and cmd values, and one carrying just a force flag. Each uses startService on this IntentService
 * when battery optimization is off, and otherwise enqueueWork to
 * MVSUpgradeConnectionJobIntentService with job id 1202. Both handlers record the same event and
 * pass the intent to ProfileDownloadWorker.
 */
package com.pelvatix.mips.services.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import unnamed.BaseJobIntentService;
import unnamed.SkuTracker;
import unnamed.ProfileDownloadWorker;
import unnamed.AppConstants;
import unnamed.Logger;
import unnamed.BatteryUtils;

public class MVSUpgradeConnectionService extends IntentService {
    public MVSUpgradeConnectionService() {
        super("MVSUpgradeConnectionService");
    }

    /**
     * The site, xid and cmd values are copied unchanged into extras; null values are passed
     * through as null extras.
     */
    public static void startOnDemandUpgrade(Context context, String site, String xid, String cmd) {
        // Start the service directly when not battery optimized, otherwise enqueue the work as a job
        if (BatteryUtils.isNotOptimizedForBattery(context)) {
            Logger.log("MVSUpgradeConnectionService : MVS is not optimized for battery");
            Intent mvsUpgradeConnectionService = new Intent(context, MVSUpgradeConnectionService.class);
            mvsUpgradeConnectionService.putExtra("site", site);
            mvsUpgradeConnectionService.putExtra("xid", xid);
            mvsUpgradeConnectionService.putExtra("cmd", cmd);
            // Setting onDemandUpgrade to true is what separates these intents from those built by
            // triggerUpgradeConnection, which never sets it.
            mvsUpgradeConnectionService.putExtra("onDemandUpgrade", true);
            context.startService(mvsUpgradeConnectionService);
        } else {
            Logger.log("MVSUpgradeConnectionService : MVS is optimized for battery");
            Intent mvsUpgradeConnectionService = new Intent(context, MVSUpgradeConnectionJobIntentService.class);
            mvsUpgradeConnectionService.putExtra("site", site);
            mvsUpgradeConnectionService.putExtra("xid", xid);
            mvsUpgradeConnectionService.putExtra("cmd", cmd);
            mvsUpgradeConnectionService.putExtra("onDemandUpgrade", true);
            // Both starters use job id 1202 with the same job class, so on-demand and forced work
            // go through the same job.
            BaseJobIntentService.enqueueWork(context, MVSUpgradeConnectionJobIntentService.class, 1202, mvsUpgradeConnectionService);
        }
    }

    public static void triggerUpgradeConnection(Context context, boolean isForceTrigger) {
        if (BatteryUtils.isNotOptimizedForBattery(context)) {
            Logger.log("MVSUpgradeConnectionService : MVS is not optimized for battery");
            Intent mMVSUpgradeConnectionService = new Intent(context,
                    MVSUpgradeConnectionService.class);
            // Only the force flag is set here; there is no site, xid, cmd or onDemandUpgrade
            // extra.
            mMVSUpgradeConnectionService.putExtra("ISFORCETRIGGER", isForceTrigger);
            context.startService(mMVSUpgradeConnectionService);
        } else {
            Logger.log("MVSUpgradeConnectionService : MVS is optimized for battery");
            Intent mMVSUpgradeConnectionService = new Intent(context,
                    MVSUpgradeConnectionJobIntentService.class);
            mMVSUpgradeConnectionService.putExtra("ISFORCETRIGGER", isForceTrigger);
            BaseJobIntentService.enqueueWork(context, MVSUpgradeConnectionJobIntentService.class,
                    1202, mMVSUpgradeConnectionService);
        }
    }

    @Override
    public void onHandleIntent(Intent i) {
        Logger.logWithTag(AppConstants.TAG, "MVSUpgradeConnectionService onHandleIntent.");
        // The event label is the same as the job-queue handler's, so tracking does not show which
        // route ran.
        SkuTracker.trackEvent(this, "START_PROFILE_DOWNLOAD", "MVS_upgrade_profile_download");
        ProfileDownloadWorker profileDownloadWorker = new ProfileDownloadWorker();
        profileDownloadWorker.process(MVSUpgradeConnectionService.this, i);
    }
}
