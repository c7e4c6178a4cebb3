package unnamed;

import android.content.Context;
import android.content.Intent;

import java.io.File;

/**
 * Installs the downloaded APKs whose install did not go through (DOWNLOADED entries); an entry whose
 * APK is gone goes back to NOT_DOWNLOADED. Extra retry_midnight_trigger: started by the midnight retry.
 */
public class InstallHandler {
    public void handle(Context context, Intent intent) {
        Logger.info(AppConstants.TAG, "Install, midnight retry: " + intent.getBooleanExtra("retry_midnight_trigger", false));
        SkuEntryDatabase db = new SkuEntryDatabase(context);
        db.open();
        try {
            for (SkuEntry entry : db.getAll()) {
                if (entry.getStatus() != SkuEntryStatus.DOWNLOADED) {
                    continue;
                }
                File apk = SkuUtils.apkFile(context, entry.getPackageName());
                if (apk.isFile()) {
                    SkuUtils.installApk(context, apk.getPath(), entry.getPackageName());
                } else {
                    entry.setStatus(SkuEntryStatus.NOT_DOWNLOADED);
                    db.update(entry);
                }
            }
        } finally {
            db.close();
        }
    }
}
