package unnamed;

import android.content.Context;

/**
 * Whether the test-device server marked this phone as a test device.
 */
public abstract class TestDeviceStore {
    static final String FILE = "mvs_test_device";

    public static void setTestDevice(Context context, boolean testDevice) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putBoolean("testdevice", testDevice).apply();
    }

    public static boolean isTestDevice(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getBoolean("testdevice", false);
    }
}
