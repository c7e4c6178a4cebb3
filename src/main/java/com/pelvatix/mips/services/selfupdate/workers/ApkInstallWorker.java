/*
 * Worker that installs one previously downloaded APK. The file path and self-update flag come from
 * ApkDownloadWorker's input data. PackageInstallHelper.installApp does the install and is given
 * InstallStatusReceiver as the class to receive status. The boolean it returns becomes the work
 * result, and an event records that result with the self flag.
 */
package com.pelvatix.mips.services.selfupdate.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.pelvatix.mips.services.selfupdate.installer.InstallStatusReceiver;

import unnamed.PackageInstallHelper;
import unnamed.EventLogger;
import unnamed.SelfUpdateLogger;

@SuppressWarnings("deprecation")
public class ApkInstallWorker extends Worker {

    public ApkInstallWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        String apkFilePath = getInputData().getString("apk_file_path");
        boolean isSelfApk = getInputData().getBoolean("is_self_apk", false);
        SelfUpdateLogger.info("Installing APK: " + apkFilePath + ", isSelfUpdate = " + isSelfApk);

        ListenableWorker.Result workResult;
        // Success here only reflects installApp's return value. The final install outcome arrives
        // later through InstallStatusReceiver, so this worker does not call the scheduler's
        // update-done callback.
        if (PackageInstallHelper.installApp(getApplicationContext(), apkFilePath, isSelfApk, InstallStatusReceiver.class)) {
            workResult = ListenableWorker.Result.success();
        } else {
            workResult = ListenableWorker.Result.failure();
        }

        EventLogger.logEvent(getApplicationContext(), "BYOD_apk_install",
                "ApkInstallW :" + workResult + ":" + isSelfApk);

        return workResult;
    }
}
