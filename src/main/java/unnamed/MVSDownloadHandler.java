package unnamed;

import android.content.Context;
import android.content.Intent;

import com.pelvatix.mips.services.selfupdate.profile.App;
import com.pelvatix.mips.services.selfupdate.profile.Profile;

import java.io.File;

/**
 * The basic-phone app download: fetches the basic-phone profile (data.apps: packageName,
 * apkVersion, url), downloads each app that is missing or older than the profile's version and
 * hands it to the PackageInstaller. The install results come back through BPInstallStatusReceiver
 * to BPAppInstalledHandler.
 */
public class MVSDownloadHandler {
    public static String profileUrl = "https://mobile.example/SSFGateway/mvs/basicphone/profile";

    /** How long a failed download or install waits before the next trigger may try again. */
    static final long RETRY_INTERVAL_MS = 60 * 60 * 1000L;

    public void handle(Context context, Intent intent) {
        long now = System.currentTimeMillis();
        BasicPhoneLogger.log("MVSDownloadHandler: trigger " + (intent == null ? null : intent.getAction()));
        // Once the apps are downloaded nothing is done until a system update clears the time.
        if (BasicPhonePrefs.getDownloadTime(context) != 0L) {
            BasicPhoneLogger.log("MVSDownloadHandler: apps already downloaded");
            return;
        }
        if (now < BasicPhonePrefs.getRetryTime(context)) {
            BasicPhoneLogger.log("MVSDownloadHandler: waiting until " + BasicPhonePrefs.getRetryTime(context));
            return;
        }
        BasicPhonePrefs.setCheckTime(context, now);

        File profileFile = new File(FileCleaner.getFilesDirectory(context), "basicphone_profile.json");
        DownloadResult result = Downloader.download(context, profileUrl, profileFile.getPath());
        if (result.getStatus() != DownloadResult.Status.OK) {
            BasicPhoneLogger.error("MVSDownloadHandler: profile download failed " + result);
            retryLater(context, now);
            return;
        }
        Profile profile = ProfileDeserializer.parse(profileFile);
        FileCleaner.deleteFile(profileFile.getPath(), context);
        if (profile == Profile.EMPTY || profile.data == null) {
            BasicPhoneLogger.error("MVSDownloadHandler: profile could not be read");
            retryLater(context, now);
            return;
        }

        boolean allHandedOver = true;
        if (profile.data.apps != null) {
            for (App app : profile.data.apps) {
                int installed = PackageVersions.getInstalledVersion(context, app.packageName);
                if (installed >= app.apkVersion) {
                    BasicPhoneLogger.log(app.packageName + " is up to date (" + installed + ")");
                    continue;
                }
                File apk = getApkFile(context, app.packageName);
                DownloadResult apkResult = Downloader.download(context, app.url, apk.getPath());
                if (apkResult.getStatus() != DownloadResult.Status.OK) {
                    BasicPhoneLogger.error(app.packageName + " download failed " + apkResult);
                    allHandedOver = false;
                    continue;
                }
                if (!PackageInstallHelper.installApp(context, apk.getPath(), false, BPInstallStatusReceiver.class)) {
                    BasicPhoneLogger.error(app.packageName + " install could not be started");
                    FileCleaner.deleteFile(apk.getPath(), context);
                    allHandedOver = false;
                    continue;
                }
                BasicPhoneLogger.log(app.packageName + " " + installed + " -> " + app.apkVersion + " handed to the installer");
            }
        }
        if (allHandedOver) {
            BasicPhonePrefs.setDownloadTime(context, now);
            BasicPhonePrefs.setRetryTime(context, 0L);
        } else {
            retryLater(context, now);
        }
    }

    /** Where the APK of the package is downloaded to. */
    static File getApkFile(Context context, String packageName) {
        return new File(FileCleaner.getFilesDirectory(context), packageName + ".apk");
    }

    static void retryLater(Context context, long now) {
        BasicPhonePrefs.setRetryTime(context, now + RETRY_INTERVAL_MS);
    }
}
