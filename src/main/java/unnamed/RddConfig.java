package unnamed;

import android.content.Context;

/**
 * The location-collection mode that the server config stores (the same flag as
 * FeatureFlags.getLocationCollectionMode): "disabled" stops the Labyrinth collection.
 */
public abstract class RddConfig {
    public static String getCollectionStatus(Context context) {
        return context.getSharedPreferences("rdd_feature_flags", Context.MODE_PRIVATE)
                .getString("locationCollectionMode", null);
    }
}
