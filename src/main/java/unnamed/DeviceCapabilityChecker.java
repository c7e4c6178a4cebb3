package unnamed;

import android.app.ActivityManager;
import android.content.Context;

import java.util.Map;

/**
 * Whether the app runs in the foreground, and log helpers for the messaging client: the data of a message as "key=value" pairs.
 */
public abstract class DeviceCapabilityChecker {

    public static String formatData(Map<String, String> data) {
        StringBuilder s = new StringBuilder();
        if (data != null) {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                if (s.length() > 0) {
                    s.append(", ");
                }
                s.append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        return s.toString();
    }

    public static String toLogString(Map<String, String> data) {
        return "{" + formatData(data) + "}";
    }

    /** True while the app's process is in the foreground (it may then start services). */
    public static boolean isSupported(Context context) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}
