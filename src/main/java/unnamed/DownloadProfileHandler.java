package unnamed;

import android.content.Context;
import android.content.Intent;

import com.pelvatix.mips.services.selfupdate.profile.App;
import com.pelvatix.mips.services.selfupdate.profile.Profile;

/**
 * The single-SKU download (MVSSKUReceiver): downloads the profile and installs every app it lists
 * that is missing or older, the MVS app included. Extra STARTTIME: when the download was asked for.
 */
public class DownloadProfileHandler {
    public void handle(Context context, Intent intent) {
        PreferenceStore.setTimestamp(context, intent.getLongExtra("STARTTIME", System.currentTimeMillis()));
        Profile profile = SkuUtils.downloadProfile(context);
        if (profile == null || profile.data.apps == null) {
            return;
        }
        SkuEntryDatabase db = new SkuEntryDatabase(context);
        db.open();
        try {
            for (App app : profile.data.apps) {
                if (context.getPackageName().equals(app.packageName)) {
                    SkuUtils.upgradeSelf(context, app);
                } else {
                    SkuUtils.fetchAndInstall(context, db, SkuUtils.entryFor(db, app.packageName), app);
                }
            }
        } finally {
            db.close();
        }
    }
}
