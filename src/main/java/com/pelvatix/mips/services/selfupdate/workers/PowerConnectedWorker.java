/*
 * Worker that forwards a power-connected signal to UpdateScheduler.onPowerConnected and always
 * returns success. It carries no input data and keeps no state; the scheduler decides what happens
 * next.
 */
package com.pelvatix.mips.services.selfupdate.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import unnamed.UpdateScheduler;

@SuppressWarnings("deprecation")
public class PowerConnectedWorker extends Worker {

    public PowerConnectedWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        UpdateScheduler.getInstance(getApplicationContext()).onPowerConnected();
        return ListenableWorker.Result.success();
    }
}
