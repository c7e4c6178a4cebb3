package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Keeps one Wi-Fi connection event (CONNECTED or DISCONNECTED) with the network the phone is on:
 * SSID, BSSID, signal, frequency and link speed. A connection becomes the last network seen.
 */
public class WifiDataStateHandler {
    public final Context context;

    public WifiDataStateHandler(Context context) {
        this.context = context;
    }

    public void handleIntent(Intent intent) {
        String trigger = intent.getStringExtra("trigger");
        WifiInfo info = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        WifiRecordStore store = new WifiRecordStore(context);
        try {
            if (info == null) {
                store.add(System.currentTimeMillis(), trigger, null, null, 0, 0, 0);
                return;
            }
            store.add(System.currentTimeMillis(), trigger, info.getSSID(), info.getBSSID(),
                    info.getRssi(), info.getFrequency(), info.getLinkSpeed());
            if ("CONNECTED".equals(trigger)) {
                WifiDataPrefs.setLastSsid(context, info.getSSID());
                WifiDataPrefs.setLastBssid(context, info.getBSSID());
            }
        } catch (Exception e) {
            Log2.error("RDD_WifiData", "WifiDataStateHandler: " + e);
        } finally {
            store.close();
        }
    }
}
