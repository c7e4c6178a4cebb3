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
import unnamed.FileStore;
import unnamed.OneTimeWorkRequest;
import unnamed.SelfUpdateLogger;
import unnamed.UpdateScheduler;
import unnamed.WorkScheduler;

@SuppressWarnings("deprecation")
public class ApkDownloadWorker extends Worker {

    public ApkDownloadWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public ListenableWorker.Result n() {
        String apkUri = e().e("apk_uri");
        boolean isSelfApk = e().getBoolean("is_self_apk", false);

        String fileName = apkUri.substring(apkUri.lastIndexOf('/') + 1);
        File downloadDir = FileStore.getDownloadDir(a());
        File apkFile = new File(downloadDir, fileName);

        String apkFilePath = apkFile.getPath();
        SelfUpdateLogger.info("Downloading APK from " + apkUri + " to " + apkFilePath);
        DownloadResult result = Downloader.download(a(), apkUri, apkFilePath);
        ListenableWorker.Result workResult;
        if (result.getStatus() == DownloadResult.Status.OK) {
            SelfUpdateLogger.info("APK download success!");
            workResult = ListenableWorker.Result.d(new Data.Builder().putString("apk_file_path", apkFilePath).a());
            Data workData = new Data.Builder().putString("apk_file_path", apkFilePath).putBoolean("is_self_apk", isSelfApk).a();
            OneTimeWorkRequest installWork = new OneTimeWorkRequest.Builder(ApkInstallWorker.class).setInputData(workData).a();
            WorkScheduler.getInstance(a()).enqueue(installWork);
        } else {
            SelfUpdateLogger.info("APK download failure: " +
                    "code = " + result.getStatus() +
                    ", message = " + result.getMessage());
            if (isSelfApk) {
                UpdateScheduler.getInstance(a()).onUpdateDone(false);
            }
            workResult = ListenableWorker.Result.a();
        }

        EventLogger.logEvent(a(), "BYOD_apk_download",
                ":ApkDownloadW:" + result + ":" + isSelfApk + ":" + workResult);

        return workResult;
    }
}
