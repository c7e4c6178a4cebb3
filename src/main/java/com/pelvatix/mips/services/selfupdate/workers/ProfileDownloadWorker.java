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
import unnamed.ProfileSource;
import unnamed.SelfUpdateLogger;
import unnamed.UpdateScheduler;

@SuppressWarnings("deprecation")
public class ProfileDownloadWorker extends Worker {

    public ProfileDownloadWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public ListenableWorker.Result n() {
        String profileUrl = ProfileSource.getProfileUrl(a());
        File downloadDir = FileStore.getDownloadDir(a());
        File profileFile = new File(downloadDir, "profile");
        String profilePath = profileFile.getPath();

        SelfUpdateLogger.info("Downloading profile from " + profileUrl + " to " + profilePath);
        DownloadResult result = Downloader.download(a(), profileUrl, profilePath);

        ListenableWorker.Result workResult;
        if (result.getStatus() == DownloadResult.Status.OK) {
            SelfUpdateLogger.info("Profile download success!");
            workResult = ListenableWorker.Result.d(new Data.Builder().putString("local_profile_path", profilePath).a());
        } else {
            SelfUpdateLogger.info("Profile download failure: "
                    + "code = " + result.getStatus()
                    + ", message = " + result.getMessage());
            UpdateScheduler.getInstance(a()).onUpdateDone(false);
            workResult = ListenableWorker.Result.a();
        }

        EventLogger.logEvent(a(), "BYOD_profile_download",
                "ProfileDownloadW :" + result + ":" + workResult);

        return workResult;
    }
}
