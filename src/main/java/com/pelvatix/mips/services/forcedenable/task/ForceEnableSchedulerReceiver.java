package com.pelvatix.mips.services.forcedenable.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.TimeUnit;

import unnamed.AppLog;
import unnamed.Checks;
import unnamed.ExistingWorkPolicy;
import unnamed.OneTimeWorkRequest;
import unnamed.WorkManagerProvider;
import unnamed.WorkRequest;

public final class ForceEnableSchedulerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {

            AppLog.info("ForceEnableSchedulerReceiver ");

            OneTimeWorkRequest scheduleEnableWorkRequest = (OneTimeWorkRequest) ((WorkRequest.Builder) ((WorkRequest.Builder) new OneTimeWorkRequest.Builder(ForceEnableSchedulerWorkManager.class).addTag("ForceEnableSchedulerWorkManager")).setInitialDelay(
                    30, TimeUnit.SECONDS)).build();
            WorkManagerProvider.Companion companion = WorkManagerProvider.instance;
            Checks.initialize(context);
            WorkManagerProvider instance = companion.get(context);
            instance.enqueueUniqueWork("ForceEnableSchedulerWorkManager", ExistingWorkPolicy.REPLACE,
                    scheduleEnableWorkRequest);

        } catch (Exception e) {
            AppLog.instance.error("Error in request " + e.getMessage());

        }

    }
}
