/*
 * Handles one install result: the intent extras give the package and status, the downloaded APK is
 * removed, and the package's SkuEntry in SkuEntryDatabase is updated with a matching tracking
 * event.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;

/**
 * The PackageInstaller result of a carrier app (extras packageName, status): success marks it
 * UPGRADED, anything else counts a retry and sets it back to NOT_DOWNLOADED. The APK is deleted.
 */
public class AppInstalledHandler {
    public void handle(Context context, Intent intent) {
        String packageName = intent.getStringExtra("packageName");
        // A missing status extra counts as STATUS_FAILURE, so the entry goes back to
        // NOT_DOWNLOADED.
        int status = intent.getIntExtra("status", PackageInstaller.STATUS_FAILURE);
        if (packageName == null) {
            return;
        }
        // The APK is deleted before the lookup, so it is removed even when no entry is kept for
        // the package.
        SkuUtils.deleteFile(SkuUtils.apkFile(context, packageName).getPath());
        SkuEntryDatabase db = new SkuEntryDatabase(context);
        db.open();
        try {
            SkuEntry entry = db.find(packageName);
            if (entry == null) {
                Logger.info(AppConstants.TAG, "Install result for an app not kept: " + packageName);
                return;
            }
            if (status == PackageInstaller.STATUS_SUCCESS) {
                SkuTracker.trackEvent(context, "SKU_APP_INSTALLED", packageName);
                entry.setStatus(SkuEntryStatus.UPGRADED);
                entry.setRetryCount(0);
            } else {
                SkuTracker.trackEvent(context, "SKU_APP_INSTALL_FAILED", packageName + ":" + status);
                entry.setStatus(SkuEntryStatus.NOT_DOWNLOADED);
                // Success clears the retry count and each failure adds one; a second failed
                // install in a row leaves it at 2.
                entry.setRetryCount(entry.getRetryCount() + 1);
            }
            db.update(entry);
        } finally {
            // Also runs on the early return, so the database is closed on every path after open.
            db.close();
        }
    }
}
