/*
 * Records the requesting package in the SKU entry database before any network work. It then
 * downloads the profile and installs the app through SkuUtils.fetchAndInstall, using that same
 * entry. The database stays open for the whole flow and is closed on every exit, the early returns
 * included.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.pelvatix.mips.services.selfupdate.profile.App;
import com.pelvatix.mips.services.selfupdate.profile.Profile;

/**
 * An app asked for its own download (extra packageName): it is kept as DOWNLOAD_REQUESTED, the
 * profile is downloaded and the app installed when the profile lists it.
 */
public class DownloadRequestHandler {
    public void handle(Context context, Intent intent) {
        String packageName = intent.getStringExtra("packageName");
        if (packageName == null) {
            return;
        }
        SkuEntryDatabase db = new SkuEntryDatabase(context);
        db.open();
        try {
            SkuEntry entry = db.find(packageName);
            if (entry == null) {
                entry = new SkuEntry();
                entry.setPackageName(packageName);
                entry.setType(SkuEntry.TYPE_REQUESTED);
                entry.setStatus(SkuEntryStatus.DOWNLOAD_REQUESTED);
                db.insert(entry);
            } else if (entry.getStatus() != SkuEntryStatus.DOWNLOADED) {
                entry.setStatus(SkuEntryStatus.DOWNLOAD_REQUESTED);
                db.update(entry);
            }
            Profile profile = SkuUtils.downloadProfile(context);
            if (profile == null) {
                return;
            }
            App app = SkuUtils.findApp(profile, packageName);
            if (app == null) {
                Logger.info(AppConstants.TAG, "The profile does not list " + packageName);
                return;
            }
            SkuUtils.fetchAndInstall(context, db, entry, app);
        } finally {
            db.close();
        }
    }
}
