/*
 * Holds the device manufacturer, model, OS release string and SDK level, with one shared instance
 * built lazily from android.os.Build.
 */
package unnamed;

import android.os.Build;

public class DeviceInfo2 {
    public final String manufacturer;
    public final String model;
    public final String release;
    public final int sdkInt;

    public DeviceInfo2(
        String manufacturer,
        String model,
        String release,
        int sdkInt) {
        this.manufacturer = manufacturer;
        this.model = model;
        this.release = release;
        this.sdkInt = sdkInt;
    }

    // Lazily created from the running device's build properties
    public static DeviceInfo2 instance;

    public static DeviceInfo2 getInstance() {
        // Built on the first call and cached, so later calls return the same object. Assigning
        // instance directly replaces it.
        if (instance == null) {
            instance = create(
                Build.MANUFACTURER,
                Build.MODEL,
                Build.VERSION.RELEASE,
                Build.VERSION.SDK_INT
            );
        }
        return instance;
    }

    /**
     * Accepts any values, unlike getInstance(), which always reads Build.
     */
    public static DeviceInfo2 create(String manufacturer, String model, String release, int sdkInt) {
        return new DeviceInfo2(manufacturer, model, release, sdkInt);
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getModel() {
        return model;
    }

    public int getSdkInt() {
        return sdkInt;
    }
}
