package unnamed;

import android.content.Context;
import android.os.Build;

import org.json.JSONObject;

/** The platform: OS name and release, SDK level, security patch, build id and kernel version. */
public abstract class PlatformInfoCollector {
    public static JSONObject collect(Context context) {
        try {
            return new JSONObject().put("osname", ConnectivityUtils.getOsName())
                    .put("release", Build.VERSION.RELEASE).put("sdkint", Build.VERSION.SDK_INT)
                    .put("securitypatch", Build.VERSION.SECURITY_PATCH).put("buildid", Build.ID)
                    .put("kernel", System.getProperty("os.version"));
        } catch (Exception e) {
            Log2.error("SelfDiagnostics", "PlatformInfoCollector: " + e);
            return null;
        }
    }
}
