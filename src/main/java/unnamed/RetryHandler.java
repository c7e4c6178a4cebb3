package unnamed;

import android.content.Context;
import android.content.Intent;

import com.pelvatix.mips.services.selfupdate.profile.App;
import com.pelvatix.mips.services.selfupdate.profile.Profile;

import java.util.ArrayList;
import java.util.List;

/**
 * Retries the kept apps that are not installed yet (power connected, MVS replaced, a repeated
 * request): each app gets MAX_RETRIES failed attempts, an app's own request always goes. Uses the
 * downloaded profile, or downloads it when there is none.
 */
public class RetryHandler {
    public static final int MAX_RETRIES = 3;

    public void handle(Context context, Intent intent) {
        Logger.info(AppConstants.TAG, "Retry on " + intent.getAction());
        SkuUtils.refresh(context);
        SkuEntryDatabase db = new SkuEntryDatabase(context);
        db.open();
        try {
            List<SkuEntry> pending = new ArrayList<>();
            for (SkuEntry entry : db.getAll()) {
                if (entry.getStatus() == SkuEntryStatus.DOWNLOAD_REQUESTED
                        || (entry.getStatus() == SkuEntryStatus.NOT_DOWNLOADED && entry.getRetryCount() < MAX_RETRIES)) {
                    pending.add(entry);
                }
            }
            if (pending.isEmpty()) {
                return;
            }
            Profile profile = SkuUtils.storedProfile(context);
            if (profile == null) {
                profile = SkuUtils.downloadProfile(context);
            }
            if (profile == null) {
                return;
            }
            for (SkuEntry entry : pending) {
                App app = SkuUtils.findApp(profile, entry.getPackageName());
                if (app == null) {
                    Logger.info(AppConstants.TAG, "The profile does not list " + entry.getPackageName());
                } else {
                    SkuUtils.fetchAndInstall(context, db, entry, app);
                }
            }
        } finally {
            db.close();
        }
    }
}
