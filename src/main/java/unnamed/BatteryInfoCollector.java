/*
 * Reads the last sticky battery-changed broadcast and copies its fields into one JSON object,
 * taking the level from BatteryUtils. It returns null when no broadcast exists or any step throws.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import org.json.JSONObject;

/** The battery as the system last reported it: level, status, health, charger, temperature, voltage. */
public abstract class BatteryInfoCollector {
    public static JSONObject collect(Context context) {
        try {
            // Registering a null receiver only returns the current sticky intent without
            // subscribing, so nothing has to be unregistered.
            Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (battery == null) {
                return null;
            }
            // Each missing int extra becomes -1, and a missing technology string leaves that key
            // out, because put drops null values.
            return new JSONObject().put("level", BatteryUtils.getBatteryLevel(context))
                    .put("status", battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1))
                    .put("health", battery.getIntExtra(BatteryManager.EXTRA_HEALTH, -1))
                    .put("plugged", battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1))
                    .put("temperature", battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1))
                    .put("voltage", battery.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1))
                    .put("technology", battery.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY));
        } catch (Exception e) {
            Log2.error("SelfDiagnostics", "BatteryInfoCollector: " + e);
            return null;
        }
    }
}
