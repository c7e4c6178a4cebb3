/*
 * Reports whether one fixed package is installed, and its version name, as a JSON object.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.json.JSONObject;

/** Whether the carrier's security app (VSP) is installed, and its version. */
public abstract class VspDataCollector {
    public static final String VSP_PACKAGE = "com.asurion.android.verizon.vms";

    public static JSONObject collect(Context context) {
        try {
            JSONObject info = new JSONObject();
            try {
                PackageInfo vsp = context.getPackageManager().getPackageInfo(VSP_PACKAGE, 0);
                // A null versionName leaves the version key out, because JSONObject.put removes a
                // key given null.
                info.put("installed", true).put("version", vsp.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                info.put("installed", false);
            }
            return info;
        } catch (Exception e) {
            Log2.error("SelfDiagnostics", "VspDataCollector: " + e);
            return null;
        }
    }
}
