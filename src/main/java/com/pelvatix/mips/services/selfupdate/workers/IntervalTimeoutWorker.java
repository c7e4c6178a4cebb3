/*
 * Worker that calls UpdateScheduler.onIntervalStart when it runs, so the end of the timeout wait
 * marks the start of the next interval. It always reports success and keeps no state of its own.
 */
package com.pelvatix.mips.services.selfupdate.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import unnamed.UpdateScheduler;

@SuppressWarnings("deprecation")
public class IntervalTimeoutWorker extends Worker {

    public IntervalTimeoutWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        UpdateScheduler.getInstance(getApplicationContext()).onIntervalStart();
        return ListenableWorker.Result.success();
    }
}
