/*
 * Builds a JSON snapshot of the Wi-Fi radio: the enabled flag, plus the current network's SSID,
 * BSSID, signal, link speed and frequency when connection info is available.
 */
package unnamed;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.json.JSONObject;

/** The Wi-Fi radio and the network it is on: SSID, BSSID, signal, link speed, frequency. */
public abstract class WifiInfoCollector {
    public static JSONObject collect(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            JSONObject info = new JSONObject().put("enabled", wifi.isWifiEnabled());
            WifiInfo connection = wifi.getConnectionInfo();
            if (connection != null) {
                info.put("ssid", connection.getSSID()).put("bssid", connection.getBSSID())
                        .put("rssi", connection.getRssi()).put("linkspeed", connection.getLinkSpeed())
                        .put("frequency", connection.getFrequency());
            }
            return info;
        } catch (Exception e) {
            Log2.error("SelfDiagnostics", "WifiInfoCollector: " + e);
            return null;
        }
    }
}
