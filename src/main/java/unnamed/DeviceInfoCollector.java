/*
 * Builds one JSON object of device facts from several helpers and adds the MDN only on request;
 * any exception during collection is logged and makes the whole result null, so callers must
 * handle a null object.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

import org.json.JSONObject;

/** The device: make, model, OS and software version, app version; with includeIds also the MDN. */
public abstract class DeviceInfoCollector {
    public static JSONObject collect(Context context, boolean includeIds) {
        try {
            JSONObject info = new JSONObject()
                    .put("manufacturer", ConnectivityUtils.getManufacturer())
                    .put("model", ConnectivityUtils.getModel())
                    .put("osversion", DeviceInfoUtils.getOsVersion())
                    .put("sdkint", Build.VERSION.SDK_INT)
                    .put("softwareversion", DeviceInfoUtils.getSoftwareVersion())
                    .put("appversion", LabyrinthUtils.getAppVersion(context));
            // With includeIds false the object has no mdn key at all, rather than an empty value.
            if (includeIds) {
                info.put("mdn", ConnectivityUtils.getMdn(context));
            }
            return info;
        } catch (Exception e) {
            Log2.error("SelfDiagnostics", "DeviceInfoCollector: " + e);
            return null;
        }
    }
}
