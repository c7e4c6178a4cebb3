/*
 * Pairs an ApiKey with a Feature as a value. Equality compares both fields through Objects2.equal,
 * and the hash combines both fields, so equal pairs hash alike.
 */
package unnamed;

import com.google.android.gms.common.Feature;

public final class KeyFeaturePair {
    @SuppressWarnings("WeakerAccess") /* synthetic access */
    public final ApiKey key;
    @SuppressWarnings("WeakerAccess") /* synthetic access */
    public final Feature feature;

    public KeyFeaturePair(ApiKey apiKey, Feature feature) {
        this.key = apiKey;
        this.feature = feature;
    }

    @Override
    public final boolean equals(Object obj) {
        // instanceof is already false for null, so the null check adds nothing.
        if (obj != null && obj instanceof KeyFeaturePair) {
            KeyFeaturePair other = (KeyFeaturePair)obj;
            return Objects2.equal(key, other.key)&&Objects2.equal(feature, other.feature);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return Objects2.hash(new Object[]{key, feature});
    }

    @Override
    public final String toString() {
        return Objects2.toStringHelper(this).add("key", key).add("feature", feature).toString();
    }

}
