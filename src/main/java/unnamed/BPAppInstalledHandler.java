package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;

/**
 * The install result of one basic-phone app (extras PACKAGENAME, STATUS, a PackageInstaller
 * status): the downloaded APK is removed, and a failed install clears the download time so the
 * next trigger after the retry time downloads the apps again.
 */
public class BPAppInstalledHandler {

    public void handle(Context context, Intent intent) {
        String packageName = intent.getStringExtra("PACKAGENAME");
        int status = intent.getIntExtra("STATUS", PackageInstaller.STATUS_FAILURE);
        BasicPhoneLogger.log("BPAppInstalledHandler: " + packageName + ", status=" + status);
        if (packageName != null) {
            FileCleaner.deleteFile(MVSDownloadHandler.getApkFile(context, packageName).getPath(), context);
        }
        if (status == PackageInstaller.STATUS_SUCCESS) {
            BasicPhoneLogger.log(packageName + " installed");
        } else {
            BasicPhoneLogger.error(packageName + " install failed, status " + status);
            BasicPhonePrefs.setDownloadTime(context, 0L);
            MVSDownloadHandler.retryLater(context, System.currentTimeMillis());
        }
    }
}
