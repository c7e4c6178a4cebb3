/*
 * Turns a package-change intent into an analytics record holding the package name, the action and
 * the version installed now, stamped with the intent's "currenttime" extra or, when that extra is
 * absent, the current time.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

/** Keeps a package added, removed or replaced, with the version that is installed now. */
public class PackageActionIntentHandler {
    public final Context context;

    public PackageActionIntentHandler(Context context) {
        this.context = context;
    }

    public void handle(Intent intent) {
        try {
            String packageName = intent.getStringExtra("packagename");
            JSONObject data = new JSONObject();
            data.put("packagename", packageName);
            data.put("action", intent.getStringExtra("action"));
            data.put("version", ConnectivityUtils.getAppVersion(context, packageName));
            AnalyticsStore.record(context, AnalyticsStore.PACKAGE, 6,
                    intent.getLongExtra("currenttime", System.currentTimeMillis()), data);
        } catch (Exception e) {
            // Any failure, including a JSON error, is logged here and not thrown to the caller.
            Log2.error("RDD_Analytics", "PackageActionIntentHandler: " + e);
        }
    }
}
