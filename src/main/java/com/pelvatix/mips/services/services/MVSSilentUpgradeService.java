/*
 * Launches the silent upgrade either as this IntentService or, when battery optimization is on, as
 * enqueued work for MVSSilentUpgradeJobIntentService. Both routes end in
 * SilentUpgradeWorker.process with the launching intent, which here carries no extras.
 */
package com.pelvatix.mips.services.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import unnamed.BaseJobIntentService;
import unnamed.Logger;
import unnamed.SilentUpgradeWorker;
import unnamed.BatteryUtils;

public class MVSSilentUpgradeService extends IntentService {

    public MVSSilentUpgradeService() {
        super("MVSSilentUpgradeService");
    }

    /**
     * Needs only a context; the battery optimization check picks between startService and
     * enqueueWork with job id 1200.
     */
    public static void startSilentUpgrade(Context context) {
        // Start the service directly when not battery optimized, otherwise enqueue the work as a job
        if (BatteryUtils.isNotOptimizedForBattery(context)) {
            Logger.log("MVSSilentUpgradeService : MVS is not optimized for battery");
            Intent intent = new Intent(context, MVSSilentUpgradeService.class);
            context.startService(intent);
        } else {
            Logger.log("MVSSilentUpgradeService : MVS is optimized for battery");
            Intent intent = new Intent(context, MVSSilentUpgradeJobIntentService.class);
            BaseJobIntentService.enqueueWork(context, MVSSilentUpgradeJobIntentService.class, 1200, intent);
        }
    }

    @Override
    public void onHandleIntent(Intent intent) {
        Logger.log("MVSSilentUpgradeService -> onHandleIntent");
        // A new worker is made for each intent, so this class keeps nothing between runs.
        SilentUpgradeWorker silentUpgradeWorker = new SilentUpgradeWorker();
        silentUpgradeWorker.process(MVSSilentUpgradeService.this, intent);

    }

}
