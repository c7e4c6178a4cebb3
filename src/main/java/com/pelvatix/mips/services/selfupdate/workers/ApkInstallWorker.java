package com.pelvatix.mips.services.selfupdate.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.pelvatix.mips.services.selfupdate.installer.InstallStatusReceiver;

import unnamed.ApkInstaller;
import unnamed.EventLogger;
import unnamed.SelfUpdateLogger;

@SuppressWarnings("deprecation")
public class ApkInstallWorker extends Worker {

    public ApkInstallWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public ListenableWorker.Result n() {
        String apkFilePath = e().e("apk_file_path");
        boolean isSelfApk = e().getBoolean("is_self_apk", false);
        SelfUpdateLogger.info("Installing APK: " + apkFilePath + ", isSelfUpdate = " + isSelfApk);

        ListenableWorker.Result workResult;
        if (ApkInstaller.install(a(), apkFilePath, isSelfApk, InstallStatusReceiver.class)) {
            workResult = ListenableWorker.Result.c();
        } else {
            workResult = ListenableWorker.Result.a();
        }

        EventLogger.logEvent(a(), "BYOD_apk_install",
                "ApkInstallW :" + workResult + ":" + isSelfApk);

        return workResult;
    }
}
