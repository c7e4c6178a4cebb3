/*
 * Reads the platform's memory figures into one JSON object with the keys totalram, availableram,
 * threshold and lowmemory, with the sizes in bytes as MemoryInfo gives them.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;

import org.json.JSONObject;

/** RAM: total, available, the low-memory threshold and whether memory is low. */
public abstract class RamUsageCollector {
    public static JSONObject collect(Context context) {
        try {
            ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
            ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memory);
            return new JSONObject().put("totalram", memory.totalMem).put("availableram", memory.availMem)
                    .put("threshold", memory.threshold).put("lowmemory", memory.lowMemory);
        } catch (Exception e) {
            Log2.error("SelfDiagnostics", "RamUsageCollector: " + e);
            // Any failure, such as a missing activity service, is logged and returns null, so
            // callers must handle a missing RAM section.
            return null;
        }
    }
}
