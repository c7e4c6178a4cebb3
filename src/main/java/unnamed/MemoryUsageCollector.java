/*
 * Reports the data partition's total and available bytes as JSON, under totalinternal and
 * freeinternal.
 */
package unnamed;

import android.os.Environment;
import android.os.StatFs;

import org.json.JSONObject;

/** Internal storage: total and free bytes. */
public abstract class MemoryUsageCollector {
    public static JSONObject collect() {
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            return new JSONObject().put("totalinternal", stat.getTotalBytes()).put("freeinternal", stat.getAvailableBytes());
        } catch (Exception e) {
            // Any failure is logged and yields null, so callers must handle a missing result.
            Log2.error("SelfDiagnostics", "MemoryUsageCollector: " + e);
            return null;
        }
    }
}
