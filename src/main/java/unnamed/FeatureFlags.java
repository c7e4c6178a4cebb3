package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvatix.mips.tandc.request.SetupWizardTandCConstants;

/**
 * Feature switches: the per-feature enable states that {@link FeatureStateManager} reads from the
 * feature provider, the diagnostics collection flags the server config stores, and build-time
 * switches.
 */
public class FeatureFlags {

    /**
     * Whether the hidden settings (shown with the FRC rows) offer the drive-test duration picker;
     * DriveTestService runs each test for the duration stored there.
     */
    public static final boolean CONFIGURE_DRIVE_TEST_DURATION_ENABLED = true;

    /** The collection flags are the user's choices, kept where the setup wizard stores its settings. */
    private static final String FILE = SetupWizardTandCConstants.MVS_SUW_SHARED_PREFERENCES_NAME;

    /** The features whose enable state the feature provider reports, by provider feature name. */
    public enum FeatureKey {
        EapCore,
        EapIdentity,
        EapToken,
        EapTokenCritical,
        EdgeDiscovery,
        EuiccProvSvc,
        FiveGExperience,
        MhsEntitlement,
        NumberShare;

        /** The key named exactly so, or null for a name this app does not know. */
        public static FeatureKey fromName(String name) {
            for (FeatureKey key : values()) {
                if (key.name().equals(name)) {
                    return key;
                }
            }
            return null;
        }
    }

    public enum FeatureState {
        Enabled,
        DisabledByUser,
        DisabledByApp
    }

    private static FeatureFlags instance;

    private FeatureFlags() {
    }

    public static synchronized FeatureFlags getInstance() {
        if (instance == null) {
            instance = new FeatureFlags();
        }
        return instance;
    }

    public static boolean isOn(FeatureState state) {
        return state == FeatureState.Enabled;
    }

    /**
     * Reads the feature states from the provider again and runs the cleanup for features whose
     * state changed since the last load.
     */
    public void load(Context context) {
        FeatureStateManager.getInstance(context).onStateChanged(context, true);
    }

    public FeatureState getFeatureState(Context context, FeatureKey feature) {
        return FeatureStateManager.getInstance(context).getFeatureState(context, feature);
    }

    /** Same as getFeatureState. */
    public FeatureState resolve(Context context, FeatureKey feature) {
        return getFeatureState(context, feature);
    }

    // The collection flags below are the wizard's settings ("enabled" / "disabled") under their ids:
    // mvslocation for location, mvsappinfo for apps info, mvsnetwork for network connections; null
    // when none was stored, which callers treat as enabled.

    public static String getAppUsageFlag(Context context) {
        return flag(context, "mvsappinfo");
    }

    public static String getGpsStatus(Context context) {
        return flag(context, "mvslocation");
    }

    public static String getNetworkStatus(Context context) {
        return flag(context, "mvsnetwork");
    }

    public static String getLocationCollectionMode(Context context) {
        return flag(context, "mvslocation");
    }

    public static String getUsageCollectionStatus(Context context) {
        return flag(context, "mvsappinfo");
    }

    private static String flag(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
        return preferences.getString(key, null);
    }
}
