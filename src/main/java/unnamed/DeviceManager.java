package unnamed;

import android.content.Context;

import java.util.Arrays;

/** EPS's view of the device: its SIM identities and whether the permission UI may be shown. */
public class DeviceManager {
    public static DeviceManager instance;

    public static synchronized DeviceManager getInstance() {
        if (instance == null) {
            instance = new DeviceManager();
        }
        return instance;
    }

    /** True when this build carries the runtime-permission UI (SDK feature "perms-ui"). */
    public boolean hasRuntimePermissions() {
        return Arrays.asList(SdkInfo.getFeatureList()).contains("perms-ui");
    }

    public DeviceIdentities getDeviceIdentities(Context context) {
        return DeviceIdentities.read(context);
    }
}
