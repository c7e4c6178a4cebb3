/*
 * Second step of the update chain. It reads the profile file path that ProfileDownloadWorker
 * emitted, parses it and stores a positive daymod. It then enqueues a unique download per outdated
 * app from both the apps and pending lists. The profile file is deleted afterwards. If nothing was
 * enqueued, the run is closed at once with onUpdateDone(true); otherwise completion is left to the
 * download and install work.
 */
package com.pelvatix.mips.services.selfupdate.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.pelvatix.mips.services.selfupdate.profile.App;
import com.pelvatix.mips.services.selfupdate.profile.Profile;

import java.io.File;
import java.util.List;

import unnamed.EventLogger;
import androidx.work.ExistingWorkPolicy;
import unnamed.FileCleaner;
import androidx.work.OneTimeWorkRequest;
import unnamed.PackageVersions;
import unnamed.ProfileDeserializer;
import unnamed.SelfUpdateLogger;
import unnamed.SettingsStore;
import unnamed.UpdateFlags;
import unnamed.UpdateScheduler;
import androidx.work.WorkManager;

public class ParseProfileWorker extends Worker {

    public ParseProfileWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        String localProfilePath = getInputData().getString("local_profile_path");

        SelfUpdateLogger.info("Parsing profile from " + localProfilePath);
        Profile profile = ProfileDeserializer.parse(new File(localProfilePath));

        // Zero or negative daymod leaves the previously stored setting untouched.
        if (profile.data.daymod > 0) {
            SettingsStore.putInt("daymod", profile.data.daymod, getApplicationContext());
        }

        SelfUpdateLogger.info("Enqueuing profile.data.apps download");
        boolean hasUpdates = enqueueAppsDownload(profile.data.apps);

        SelfUpdateLogger.info("Enqueuing profile.data.pending download");
        // The non-short-circuit |= makes sure the pending list is always enqueued, even when apps
        // already produced updates.
        hasUpdates |= enqueueAppsDownload(profile.data.pending);

        // Deletion happens after both lists were enqueued, since the download work no longer needs
        // the profile file. A failed delete is only logged.
        if (!FileCleaner.deleteFile(localProfilePath, getApplicationContext())) {
            SelfUpdateLogger.info("Failed to delete profile");
        }

        if (!hasUpdates) {
            // Nothing was enqueued - the update run is finished
            UpdateScheduler.getInstance(getApplicationContext()).onUpdateDone(true);
        }

        return ListenableWorker.Result.success();
    }

    public final boolean enqueueAppsDownload(List<App> apps) {
        if (apps == null) {
            SelfUpdateLogger.info("enqueueAppsDownload: no apps to enqueue - null");
            return false;
        }

        // isSelf ends up describing only the last app that was enqueued, and that is the value
        // reported in the event below.
        boolean enqueued = false;
        boolean isSelf = false;

        for (App app : apps) {
            if (!isApkUpdateNeeded(getApplicationContext(), app)) {
                SelfUpdateLogger.info("enqueueAppsDownload: skip " + app.packageName + ", version=" + app.apkVersion);
                continue;
            }
            SelfUpdateLogger.info("Enqueuing APK download and install for " + app.packageName + " from " + app.url);
            isSelf = app.packageName.equals(getApplicationContext().getPackageName());

            Data downloadInputData = new Data.Builder()
                    .putString("apk_uri", app.url)
                    .putBoolean("is_self_apk", isSelf)
                    .build();

            OneTimeWorkRequest download = new OneTimeWorkRequest.Builder(ApkDownloadWorker.class)
                    .setInputData(downloadInputData)
                    .build();

            // The package name is the unique work name. With REPLACE, a new download for the same
            // package cancels any of its downloads not yet finished, while different packages run
            // independently.
            WorkManager.getInstance(getApplicationContext())
                    .beginUniqueWork(app.packageName, ExistingWorkPolicy.REPLACE, download)
                    .enqueue();
            enqueued = true;
        }

        EventLogger.logEvent(getApplicationContext(), "BYOD_parse_profile",
                "ParseProfileW :" + isSelf + ":" + enqueued);

        return enqueued;
    }

    /**
     * When UpdateFlags.restrictToSelf is set, every package other than this app is skipped.
     */
    public static boolean isApkUpdateNeeded(Context context, App app) {
        boolean isSelf = app.packageName.equals(context.getPackageName());
        if (UpdateFlags.restrictToSelf && !isSelf) {
            return false;
        }

        int installedVersion = PackageVersions.getInstalledVersion(context, app.packageName);
        // Strictly greater: a profile apkVersion of 44 against installed 43 returns true, while 43
        // against 43 returns false.
        return (app.apkVersion > installedVersion);
    }
}
