/*
 * Queues one run of ForceEnableSchedulerWorkManager through WorkManager, 30 seconds after any
 * broadcast arrives. The work is unique by name and uses the REPLACE policy, so repeated
 * broadcasts within the delay keep pushing that single run back instead of stacking several runs.
 * Any exception is logged and swallowed.
 */
package com.pelvatix.mips.services.forcedenable.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.TimeUnit;

import unnamed.AppLog;
import kotlin.jvm.internal.Intrinsics;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

public final class ForceEnableSchedulerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {

            AppLog.info("ForceEnableSchedulerReceiver ");

            OneTimeWorkRequest scheduleEnableWorkRequest = (OneTimeWorkRequest) ((WorkRequest.Builder) ((WorkRequest.Builder) new OneTimeWorkRequest.Builder(ForceEnableSchedulerWorkManager.class).addTag("ForceEnableSchedulerWorkManager")).setInitialDelay(
                    30, TimeUnit.SECONDS)).build();
            // checkNotNull throws on a null context, and the surrounding catch turns that into a
            // logged error.
            Intrinsics.checkNotNull(context);
            WorkManager instance = WorkManager.getInstance(context);
            instance.enqueueUniqueWork("ForceEnableSchedulerWorkManager", ExistingWorkPolicy.REPLACE,
                    scheduleEnableWorkRequest);

        } catch (Exception e) {
            AppLog.instance.error("Error in request " + e.getMessage());

        }

    }
}
