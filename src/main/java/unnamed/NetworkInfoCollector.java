/*
 * Builds a JSON snapshot of the cellular network and SIM as the given TelephonyManager reports
 * them, for self-diagnostics logging. Any failure is logged and yields null rather than a partly
 * filled object.
 */
package unnamed;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.json.JSONObject;

/** The cellular network of the given SIM: operator, network type, roaming, SIM state, data state. */
public abstract class NetworkInfoCollector {
    public static JSONObject collect(Context context, TelephonyManager telephonyManager) {
        // A null manager gives null, the same answer as a failure, so callers cannot tell the two
        // apart.
        if (telephonyManager == null) {
            return null;
        }
        try {
            JSONObject info = new JSONObject();
            info.put("operator", telephonyManager.getNetworkOperator());
            info.put("operatorname", telephonyManager.getNetworkOperatorName());
            info.put("simoperator", telephonyManager.getSimOperator());
            info.put("countryiso", telephonyManager.getNetworkCountryIso());
            info.put("roaming", telephonyManager.isNetworkRoaming());
            info.put("simstate", telephonyManager.getSimState());
            info.put("datastate", telephonyManager.getDataState());
            // Reading the data network type can throw a SecurityException without permission; the
            // field then falls back to NETWORK_TYPE_UNKNOWN instead of losing the whole snapshot.
            try {
                info.put("networktype", telephonyManager.getDataNetworkType());
            } catch (SecurityException e) {
                info.put("networktype", TelephonyManager.NETWORK_TYPE_UNKNOWN);
            }
            return info;
        } catch (Exception e) {
            Log2.error("SelfDiagnostics", "NetworkInfoCollector: " + e);
            return null;
        }
    }
}
