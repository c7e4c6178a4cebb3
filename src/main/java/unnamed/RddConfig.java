package unnamed;

import android.content.Context;

/**
 * The location-collection mode that the setup wizard stores (the same flag as
 * FeatureFlags.getLocationCollectionMode): "disabled" stops the Labyrinth collection; and the
 * usage-collection status (FeatureFlags.getUsageCollectionStatus), which stops the proactive one.
 */
public abstract class RddConfig {
    public static String getCollectionStatus(Context context) {
        return FeatureFlags.getLocationCollectionMode(context);
    }

    public static String getUsageCollectionStatus(Context context) {
        return FeatureFlags.getUsageCollectionStatus(context);
    }
}
