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
import unnamed.ExistingWorkPolicy;
import unnamed.FileStore;
import unnamed.OneTimeWorkRequest;
import unnamed.PackageVersions;
import unnamed.ProfileParser;
import unnamed.SelfUpdateLogger;
import unnamed.SettingsStore;
import unnamed.UpdatePolicy;
import unnamed.UpdateScheduler;
import unnamed.WorkScheduler;

public class ParseProfileWorker extends Worker {

    public ParseProfileWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public ListenableWorker.Result n() {
        String localProfilePath = e().e("local_profile_path");

        SelfUpdateLogger.info("Parsing profile from " + localProfilePath);
        Profile profile = ProfileParser.parse(new File(localProfilePath));

        if (profile.data.daymod > 0) {
            SettingsStore.putInt("daymod", profile.data.daymod, a());
        }

        SelfUpdateLogger.info("Enqueuing profile.data.apps download");
        boolean hasUpdates = enqueueAppsDownload(profile.data.apps);

        SelfUpdateLogger.info("Enqueuing profile.data.pending download");
        hasUpdates |= enqueueAppsDownload(profile.data.pending);

        if (!FileStore.deleteFile(localProfilePath, a())) {
            SelfUpdateLogger.info("Failed to delete profile");
        }

        if (!hasUpdates) {
            // Nothing was enqueued - the update run is finished
            UpdateScheduler.getInstance(a()).onUpdateDone(true);
        }

        return ListenableWorker.Result.c();
    }

    public final boolean enqueueAppsDownload(List<App> apps) {
        if (apps == null) {
            SelfUpdateLogger.info("enqueueAppsDownload: no apps to enqueue - null");
            return false;
        }

        boolean enqueued = false;
        boolean isSelf = false;

        for (App app : apps) {
            if (!isApkUpdateNeeded(a(), app)) {
                SelfUpdateLogger.info("enqueueAppsDownload: skip " + app.packageName + ", version=" + app.apkVersion);
                continue;
            }
            SelfUpdateLogger.info("Enqueuing APK download and install for " + app.packageName + " from " + app.url);
            isSelf = app.packageName.equals(a().getPackageName());

            Data downloadInputData = new Data.Builder()
                    .putString("apk_uri", app.url)
                    .putBoolean("is_self_apk", isSelf)
                    .a();

            OneTimeWorkRequest download = new OneTimeWorkRequest.Builder(ApkDownloadWorker.class)
                    .setInputData(downloadInputData)
                    .a();

            WorkScheduler.getInstance(a())
                    .enqueueUnique(app.packageName, ExistingWorkPolicy.REPLACE, download)
                    .enqueue();
            enqueued = true;
        }

        EventLogger.logEvent(a(), "BYOD_parse_profile",
                "ParseProfileW :" + isSelf + ":" + enqueued);

        return enqueued;
    }

    public static boolean isApkUpdateNeeded(Context context, App app) {
        boolean isSelf = app.packageName.equals(context.getPackageName());
        if (UpdatePolicy.restrictToSelf && !isSelf) {
            return false;
        }

        int installedVersion = PackageVersions.getInstalledVersion(context, app.packageName);
        return (app.apkVersion > installedVersion);
    }
}
