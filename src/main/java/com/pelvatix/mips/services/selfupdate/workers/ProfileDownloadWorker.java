/*
 * First step of the update chain. It downloads the profile from the URL supplied by ProfileSource
 * into a fixed "profile" file in the app's files directory. On success it outputs the local path
 * for ParseProfileWorker. On failure it ends the update run through onUpdateDone(false). Either
 * way, an event is logged with the download result.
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
    public ListenableWorker.Result doWork() {
        String profileUrl = ProfileSource.getProfileUrl(getApplicationContext());
        File downloadDir = FileCleaner.getFilesDirectory(getApplicationContext());
        // The fixed name means every run overwrites the previous profile file.
        File profileFile = new File(downloadDir, "profile");
        String profilePath = profileFile.getPath();

        SelfUpdateLogger.info("Downloading profile from " + profileUrl + " to " + profilePath);
        DownloadResult result = Downloader.download(getApplicationContext(), profileUrl, profilePath);

        ListenableWorker.Result workResult;
        if (result.getStatus() == DownloadResult.Status.OK) {
            SelfUpdateLogger.info("Profile download success!");
            // The path in the output data becomes the next chained worker's "local_profile_path"
            // input.
            workResult = ListenableWorker.Result.success(new Data.Builder().putString("local_profile_path", profilePath).build());
        } else {
            SelfUpdateLogger.info("Profile download failure: "
                    + "code = " + result.getStatus()
                    + ", message = " + result.getMessage());
            // The run is closed here because returning failure makes WorkManager fail the chained
            // parse step as well, so ParseProfileWorker will not report completion.
            UpdateScheduler.getInstance(getApplicationContext()).onUpdateDone(false);
            workResult = ListenableWorker.Result.failure();
        }

        EventLogger.logEvent(getApplicationContext(), "BYOD_profile_download",
                "ProfileDownloadW :" + result + ":" + workResult);

        return workResult;
    }
}
