package unnamed;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;

import com.pelvatix.mips.services.selfupdate.profile.App;
import com.pelvatix.mips.services.selfupdate.profile.Profile;
import com.pelvatix.mips.services.sku.receiver.AppInstalledReceiver;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;

/**
 * The work shared by the single-SKU handlers and the MVS upgrade: the device check, the profile
 * (downloaded from ProfileSource into mvs_profile.json; data.apps lists packageName, apkVersion,
 * url), and downloading an app's APK and handing it to PackageInstaller. Install results come back
 * to AppInstalledReceiver with the extra "packageName".
 */
public abstract class SkuUtils {

    /** A single-SKU device (one build for all carriers) says so in the vzw.sys.singlesku property. */
    public static boolean isSingleSku(Context context) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            return "true".equalsIgnoreCase((String) get.invoke(null, "vzw.sys.singlesku", "false"));
        } catch (Exception e) {
            return false;
        }
    }

    /** Marks the kept apps that are now installed at (or above) their profile version as UPGRADED. */
    public static void refresh(Context context) {
        SkuEntryDatabase db = new SkuEntryDatabase(context);
        db.open();
        try {
            for (SkuEntry entry : db.getAll()) {
                if (entry.getStatus() != SkuEntryStatus.UPGRADED && entry.getProfileVersion() > 0
                        && PackageVersions.getInstalledVersion(context, entry.getPackageName()) >= entry.getProfileVersion()) {
                    entry.setStatus(SkuEntryStatus.UPGRADED);
                    entry.setRetryCount(0);
                    db.update(entry);
                }
            }
        } finally {
            db.close();
        }
    }

    /** Deletes the downloaded APKs left in the files folder. */
    public static void cleanUp(Context context) {
        FileCleaner.deleteApks(context);
    }

    /** Deletes the file; a null path (nothing recorded) does nothing. */
    public static void deleteFile(String path) {
        if (path != null) {
            new File(path).delete();
        }
    }

    static File profileFile(Context context) {
        return new File(context.getFilesDir(), "mvs_profile.json");
    }

    static File apkFile(Context context, String packageName) {
        return new File(context.getFilesDir(), packageName + ".apk");
    }

    /** Downloads the profile; null when the download fails. */
    static Profile downloadProfile(Context context) {
        File file = profileFile(context);
        DownloadResult result = Downloader.download(context, ProfileSource.getProfileUrl(context), file.getPath());
        if (result.getStatus() != DownloadResult.Status.OK) {
            Logger.error(AppConstants.TAG, "Profile download failed: " + result);
            SkuTracker.trackEvent(context, "PROFILE_DOWNLOAD_FAILED", result.getMessage());
            return null;
        }
        TimeUtils.setLastRequestTime(context, System.currentTimeMillis());
        return ProfileDeserializer.parse(file);
    }

    /** The profile downloaded earlier; null when there is none. */
    static Profile storedProfile(Context context) {
        File file = profileFile(context);
        return file.isFile() ? ProfileDeserializer.parse(file) : null;
    }

    static App findApp(Profile profile, String packageName) {
        if (profile.data != null && profile.data.apps != null) {
            for (App app : profile.data.apps) {
                if (packageName.equals(app.packageName)) {
                    return app;
                }
            }
        }
        return null;
    }

    /** The entry of the package, added as a profile app when it is not kept yet. */
    static SkuEntry entryFor(SkuEntryDatabase db, String packageName) {
        SkuEntry entry = db.find(packageName);
        if (entry == null) {
            entry = new SkuEntry();
            entry.setPackageName(packageName);
            entry.setType(SkuEntry.TYPE_PROFILE);
            entry.setStatus(SkuEntryStatus.NOT_DOWNLOADED);
            db.insert(entry);
        }
        return entry;
    }

    /**
     * Records the profile's version of the app in its entry; when the installed version is older,
     * downloads the APK and hands it to PackageInstaller. A failed download counts a retry.
     */
    static void fetchAndInstall(Context context, SkuEntryDatabase db, SkuEntry entry, App app) {
        entry.setProfilePath(profileFile(context).getPath());
        entry.setProfileVersion(app.apkVersion);
        if (PackageVersions.getInstalledVersion(context, app.packageName) >= app.apkVersion) {
            entry.setStatus(SkuEntryStatus.UPGRADED);
            entry.setRetryCount(0);
            db.update(entry);
            return;
        }
        File apk = apkFile(context, app.packageName);
        DownloadResult result = Downloader.download(context, app.url, apk.getPath());
        if (result.getStatus() != DownloadResult.Status.OK) {
            Logger.error(AppConstants.TAG, "APK download failed for " + app.packageName + ": " + result);
            SkuTracker.trackEvent(context, "SKU_APK_DOWNLOAD_FAILED", app.packageName);
            entry.setRetryCount(entry.getRetryCount() + 1);
            db.update(entry);
            return;
        }
        entry.setStatus(SkuEntryStatus.DOWNLOADED);
        db.update(entry);
        installApk(context, apk.getPath(), app.packageName);
    }

    /**
     * The MVS app itself, when the profile lists a newer version: its APK path and state are kept
     * in TimeUtils (PackageReceiver finishes after the replace). Up to date: no upgrade is pending.
     */
    static void upgradeSelf(Context context, App app) {
        if (PackageVersions.getInstalledVersion(context, app.packageName) >= app.apkVersion) {
            Logger.info(AppConstants.TAG, "MVS is up to date");
            TimeUtils.setUpgradeFlag(context, true);
            return;
        }
        File apk = apkFile(context, app.packageName);
        DownloadResult result = Downloader.download(context, app.url, apk.getPath());
        if (result.getStatus() != DownloadResult.Status.OK) {
            Logger.error(AppConstants.TAG, "MVS APK download failed: " + result);
            SkuTracker.trackEvent(context, "MVS_APK_DOWNLOAD_FAILED", result.getMessage());
            return;
        }
        TimeUtils.setApkPath(context, apk.getPath());
        TimeUtils.setStatus(context, SkuEntryStatus.DOWNLOADED);
        installApk(context, apk.getPath(), app.packageName);
    }

    /**
     * Commits the APK in a PackageInstaller session; false when there is no install permission or
     * the session fails. The status PendingIntent is mutable so the system can add EXTRA_STATUS.
     */
    static boolean installApk(Context context, String path, String packageName) {
        boolean self = context.getPackageName().equals(packageName);
        boolean allowed = self ? InstallPermissionChecker.hasInstallPermission(context)
                : context.checkSelfPermission(Manifest.permission.INSTALL_PACKAGES) == PackageManager.PERMISSION_GRANTED;
        if (!allowed) {
            Logger.error(AppConstants.TAG, "No install permission for " + packageName);
            return false;
        }
        PackageInstaller installer = context.getPackageManager().getPackageInstaller();
        int sessionId = -1;
        try {
            PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
            params.setAppPackageName(packageName);
            sessionId = installer.createSession(params);
            try (PackageInstaller.Session session = installer.openSession(sessionId)) {
                PackageInstallHelper.writeApk(path, session);
                Intent status = new Intent(context, AppInstalledReceiver.class).putExtra("packageName", packageName);
                PendingIntent pending = PendingIntent.getBroadcast(context, sessionId, status,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                session.commit(pending.getIntentSender());
            }
            Logger.info(AppConstants.TAG, "Install committed: " + packageName + ", session " + sessionId);
            return true;
        } catch (IOException | SecurityException e) {
            Logger.error(AppConstants.TAG, "Install of " + packageName + " failed: " + e);
            if (sessionId >= 0) {
                installer.abandonSession(sessionId);
            }
            return false;
        }
    }
}
