package unnamed;

import android.os.Build;

/** The device's build facts (SDK level, maker, model) in one replaceable instance. */
public class BuildVersions {

    private static BuildVersions instance = new BuildVersions();

    public static BuildVersions getInstance() {
        return instance;
    }

    public static BuildVersions get() {
        return instance;
    }

    public int sdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public int getSdkVersion() {
        return sdkInt();
    }

    public String manufacturer() {
        return Build.MANUFACTURER;
    }

    public String model() {
        return Build.MODEL;
    }
}
