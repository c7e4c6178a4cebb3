/*
 * Returns a JSON object saying whether a default Bluetooth adapter exists and, only when one does,
 * whether it is on; any exception is logged for the self-diagnostics and yields null instead.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;

import org.json.JSONObject;

/** Whether the phone has Bluetooth and whether it is on. */
public abstract class BluetoothInfoCollector {
    public static JSONObject collect() {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            JSONObject info = new JSONObject().put("supported", adapter != null);
            if (adapter != null) {
                info.put("enabled", adapter.isEnabled());
            }
            return info;
        } catch (Exception e) {
            Log2.error("SelfDiagnostics", "BluetoothInfoCollector: " + e);
            return null;
        }
    }
}
