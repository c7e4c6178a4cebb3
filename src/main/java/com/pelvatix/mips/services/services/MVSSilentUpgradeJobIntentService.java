/*
 * Job-queue form of the silent upgrade. onHandleWork logs and passes the enqueued intent to a new
 * SilentUpgradeWorker, with no tracking event, unlike the profile download jobs.
 */
package com.pelvatix.mips.services.services;

import android.content.Intent;

import unnamed.BaseJobIntentService;
import unnamed.Logger;
import unnamed.SilentUpgradeWorker;

public class MVSSilentUpgradeJobIntentService extends BaseJobIntentService {
    @Override
    public void onHandleWork(Intent intent) {
        Logger.log("MVSSilentUpgradeJobIntentService -> onHandleWork");
        SilentUpgradeWorker silentUpgradeWorker = new SilentUpgradeWorker();
        silentUpgradeWorker.process(this, intent);
    }
}
