/*
 * Watchdog worker that records when it last ran and then asks WorkManager for all of the app's
 * blocked, enqueued or running work. It schedules the timeout worker through UpdateScheduler only
 * when nothing apart from itself is pending. Query errors and timeouts are logged and the check
 * ends without scheduling anything.
 */
package com.pelvatix.mips.services.selfupdate.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import unnamed.SelfUpdateLogger;
import unnamed.SettingsStore;
import unnamed.UpdateScheduler;
import androidx.work.WorkInfo;
import androidx.work.WorkQuery;
import androidx.work.WorkManager;

/**
 * checks whether any other work is blocked, enqueued or running;
 * schedules an update if there is none
 */
@SuppressWarnings("deprecation")
public class ScheduleCheckWorker extends Worker {

    public ScheduleCheckWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        // Stored before the query, so the timestamp updates even when the check fails.
        SettingsStore.putLong("last_schedule_check_time", System.currentTimeMillis(), getApplicationContext());

        try {
            WorkQuery query = WorkQuery.Builder.fromStates(Arrays.asList(WorkInfo.State.BLOCKED, WorkInfo.State.ENQUEUED, WorkInfo.State.RUNNING)).build();

            List<WorkInfo> infos = WorkManager.getInstance(getApplicationContext())
                    .getWorkInfos(query)
                    .get(1, TimeUnit.SECONDS);

            for (WorkInfo info : infos) {
                // This worker is RUNNING itself and would always appear in the results, so it has
                // to be excluded. Any other entry, of any worker type, ends the check.
                if (getId().compareTo(info.getId()) == 0) {
                    continue;
                }

                SelfUpdateLogger.info("ScheduleCheckWorker: " + info.toString());
                SelfUpdateLogger.info("ScheduleCheckWorker: all good");
                return ListenableWorker.Result.success();
            }

            SelfUpdateLogger.info("ScheduleCheckWorker: no running workers - schedule update");
            UpdateScheduler.getInstance(getApplicationContext()).scheduleTimeoutWorker();
        } catch (ExecutionException | InterruptedException | TimeoutException e) {
            SelfUpdateLogger.info("ScheduleCheckWorker: ignoring " + e.toString());
        }

        return ListenableWorker.Result.success();
    }
}
