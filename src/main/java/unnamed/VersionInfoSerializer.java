/*
 * Turns a VersionInfo into a JSON object with four keys, each named after the field it copies.
 */
package unnamed;

import com.dorrotro.android.client.fidoagentapi.VersionInfo;

import org.json.JSONException;
import org.json.JSONObject;

/** The agent's version info as the JSON object the caller gets. */
public abstract class VersionInfoSerializer {
    public static JSONObject serialize(VersionInfo versionInfo) throws JSONException {
        // A null field leaves its key out, because JSONObject.put with a null value removes the
        // key.
        return new JSONObject()
                .put("agentVersion", versionInfo.agentVersion)
                .put("libVersion", versionInfo.libVersion)
                .put("packageName", versionInfo.packageName)
                .put("versionCode", versionInfo.versionCode);
    }
}
