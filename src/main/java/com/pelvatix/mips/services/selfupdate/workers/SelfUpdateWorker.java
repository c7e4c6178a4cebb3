/*
 * Worker that starts one update attempt by recording the attempt time and enqueuing the chain that
 * downloads the profile and then parses it. It returns success as soon as the chain is enqueued,
 * without waiting for it, and logs the stored attempt time read back from SettingsStore.
 */
package com.pelvatix.mips.services.selfupdate.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import unnamed.EventLogger;
import androidx.work.OneTimeWorkRequest;
import unnamed.SettingsStore;
import androidx.work.WorkManager;

@SuppressWarnings("deprecation")
public class SelfUpdateWorker extends Worker {

    public SelfUpdateWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        SettingsStore.putLong("last_update_attempt_time", System.currentTimeMillis(), getApplicationContext());

        OneTimeWorkRequest download = new OneTimeWorkRequest.Builder(ProfileDownloadWorker.class).build();
        OneTimeWorkRequest parse = OneTimeWorkRequest.from(ParseProfileWorker.class);
        // The chain makes parse wait for download, and parse runs only if download succeeds. The
        // chain is plain work, not unique, so each run of this worker adds a new chain.
        WorkManager.getInstance(getApplicationContext())
                .beginWith(download)
                .then(parse)
                .enqueue();

        // The time is read back from SettingsStore, so the event shows the value written above.
        EventLogger.logEvent(getApplicationContext(), "BYOD_self_update",
                "SelfUpdateW : " + SettingsStore.getLong2("last_update_attempt_time", getApplicationContext()));

        return ListenableWorker.Result.success();
    }
}
