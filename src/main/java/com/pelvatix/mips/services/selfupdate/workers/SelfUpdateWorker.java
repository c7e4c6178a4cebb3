package com.pelvatix.mips.services.selfupdate.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import unnamed.EventLogger;
import unnamed.OneTimeWorkRequest;
import unnamed.SettingsStore;
import unnamed.WorkScheduler;

@SuppressWarnings("deprecation")
public class SelfUpdateWorker extends Worker {

    public SelfUpdateWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public ListenableWorker.Result n() {
        SettingsStore.putLong("last_update_attempt_time", System.currentTimeMillis(), a());

        OneTimeWorkRequest download = new OneTimeWorkRequest.Builder(ProfileDownloadWorker.class).a();
        OneTimeWorkRequest parse = OneTimeWorkRequest.from(ParseProfileWorker.class);
        WorkScheduler.getInstance(a())
                .beginWith(download)
                .then(parse)
                .enqueue();

        EventLogger.logEvent(a(), "BYOD_self_update",
                "SelfUpdateW : " + SettingsStore.getLong("last_update_attempt_time", a()));

        return ListenableWorker.Result.c();
    }
}
