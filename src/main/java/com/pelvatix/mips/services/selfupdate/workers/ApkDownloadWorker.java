/*
 * Worker that downloads one APK into the app's files directory and, on success, enqueues an
 * ApkInstallWorker for the saved file. The URI and a self-update flag come from the input data set
 * by ParseProfileWorker. The flag is forwarded to the install step. A failed download of the app's
 * own package ends the update run through UpdateScheduler.onUpdateDone(false). Each run logs an
 * event with the download result and the work result.
 */
package com.pelvatix.mips.services.selfupdate.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.File;

import unnamed.DownloadResult;
import unnamed.Downloader;
import unnamed.EventLogger;
import unnamed.FileCleaner;
import androidx.work.OneTimeWorkRequest;
import unnamed.SelfUpdateLogger;
import unnamed.UpdateScheduler;
import androidx.work.WorkManager;

@SuppressWarnings("deprecation")
public class ApkDownloadWorker extends Worker {

    public ApkDownloadWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        String apkUri = getInputData().getString("apk_uri");
        boolean isSelfApk = getInputData().getBoolean("is_self_apk", false);

        // The file name is everything after the last '/'. For example, "a/b/app.apk" gives
        // "app.apk", and a URI with no '/' gives lastIndexOf -1 and uses the whole string. Two
        // URIs with the same last segment write to the same file.
        String fileName = apkUri.substring(apkUri.lastIndexOf('/') + 1);
        File downloadDir = FileCleaner.getFilesDirectory(getApplicationContext());
        File apkFile = new File(downloadDir, fileName);

        String apkFilePath = apkFile.getPath();
        SelfUpdateLogger.info("Downloading APK from " + apkUri + " to " + apkFilePath);
        DownloadResult result = Downloader.download(getApplicationContext(), apkUri, apkFilePath);
        ListenableWorker.Result workResult;
        if (result.getStatus() == DownloadResult.Status.OK) {
            SelfUpdateLogger.info("APK download success!");
            // The install step is enqueued as separate work, not chained to this worker. It
            // therefore receives the path from the workData built below, not from this result's
            // output.
            workResult = ListenableWorker.Result.success(new Data.Builder().putString("apk_file_path", apkFilePath).build());
            Data workData = new Data.Builder().putString("apk_file_path", apkFilePath).putBoolean("is_self_apk", isSelfApk).build();
            OneTimeWorkRequest installWork = new OneTimeWorkRequest.Builder(ApkInstallWorker.class).setInputData(workData).build();
            WorkManager.getInstance(getApplicationContext()).enqueue(installWork);
        } else {
            SelfUpdateLogger.info("APK download failure: " +
                    "code = " + result.getStatus() +
                    ", message = " + result.getMessage());
            // Only a failed self download closes the update run. Failures for other packages
            // return failure without notifying the scheduler.
            if (isSelfApk) {
                UpdateScheduler.getInstance(getApplicationContext()).onUpdateDone(false);
            }
            workResult = ListenableWorker.Result.failure();
        }

        // Logged on both paths, after the scheduler callback, so the event includes whichever
        // result was chosen.
        EventLogger.logEvent(getApplicationContext(), "BYOD_apk_download",
                ":ApkDownloadW:" + result + ":" + isSelfApk + ":" + workResult);

        return workResult;
    }
}
