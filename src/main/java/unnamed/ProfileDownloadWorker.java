package unnamed;

import android.content.Context;
import android.content.Intent;

import com.pelvatix.mips.services.selfupdate.profile.App;
import com.pelvatix.mips.services.selfupdate.profile.Profile;

/**
 * The MVS upgrade connection: downloads the profile, upgrades the MVS app itself when an upgrade is
 * pending (TimeUtils.getUpgradeFlag false), forced (ISFORCETRIGGER) or asked for on demand
 * (onDemandUpgrade, with site, xid, cmd of the remote-diagnostics command), and installs the newer
 * versions of the kept and the installed apps that the profile lists. A failed download counts in
 * TimeUtils.getRetryTime.
 */
public class ProfileDownloadWorker {
    public void process(Context context, Intent intent) {
        boolean force = intent.getBooleanExtra("ISFORCETRIGGER", false);
        boolean onDemand = intent.getBooleanExtra("onDemandUpgrade", false);
        if (onDemand) {
            SkuTracker.trackEvent(context, "MVS_ONDEMAND_UPGRADE", intent.getStringExtra("site") + ";"
                    + intent.getStringExtra("xid") + ";" + intent.getStringExtra("cmd"));
        }
        Profile profile = SkuUtils.downloadProfile(context);
        if (profile == null) {
            TimeUtils.setRetryTime(context, TimeUtils.getRetryTime(context) + 1);
            return;
        }
        TimeUtils.setRetryTime(context, 0);
        if (profile.data.apps == null) {
            return;
        }
        SkuEntryDatabase db = new SkuEntryDatabase(context);
        db.open();
        try {
            for (App app : profile.data.apps) {
                if (context.getPackageName().equals(app.packageName)) {
                    if (force || onDemand || !TimeUtils.getUpgradeFlag(context)) {
                        SkuUtils.upgradeSelf(context, app);
                    }
                    continue;
                }
                int installed = PackageVersions.getInstalledVersion(context, app.packageName);
                if (db.find(app.packageName) != null || (installed >= 0 && installed < app.apkVersion)) {
                    SkuUtils.fetchAndInstall(context, db, SkuUtils.entryFor(db, app.packageName), app);
                }
            }
        } finally {
            db.close();
        }
    }
}
