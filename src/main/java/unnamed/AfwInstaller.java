package unnamed;

import android.content.Context;

import com.pelvatix.mips.services.selfupdate.profile.App;
import com.pelvatix.mips.services.selfupdate.profile.Profile;

/**
 * The single-SKU download on an Android-for-Work (device owner) device: downloads the profile and
 * installs only the apps it marks isDOWhitelisted.
 */
public class AfwInstaller {
    public void install(Context context) {
        Profile profile = SkuUtils.downloadProfile(context);
        if (profile == null || profile.data.apps == null) {
            return;
        }
        SkuEntryDatabase db = new SkuEntryDatabase(context);
        db.open();
        try {
            for (App app : profile.data.apps) {
                if (app.isDOWhitelisted && !context.getPackageName().equals(app.packageName)) {
                    SkuUtils.fetchAndInstall(context, db, SkuUtils.entryFor(db, app.packageName), app);
                }
            }
        } finally {
            db.close();
        }
    }
}
