package unnamed;

import android.content.Context;

/**
 * The location-collection mode that the server config stores (the same flag as
 * FeatureFlags.getLocationCollectionMode): "disabled" stops the Labyrinth collection; and the
 * usage-collection status (FeatureFlags.getUsageCollectionStatus), which stops the proactive one.
 */
public abstract class RddConfig {
    public static String getCollectionStatus(Context context) {
        return context.getSharedPreferences("rdd_feature_flags", Context.MODE_PRIVATE)
                .getString("locationCollectionMode", null);
    }

    public static String getUsageCollectionStatus(Context context) {
        return context.getSharedPreferences("rdd_feature_flags", Context.MODE_PRIVATE)
                .getString("usageCollectionStatus", null);
    }
}
