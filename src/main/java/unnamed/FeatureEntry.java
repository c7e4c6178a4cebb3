package unnamed;

import com.pelvatix.mips.services.forcedenable.model.Feature;

/**
 * A feature to schedule and the disable state it is to take.
 */
public final class FeatureEntry {
    public final Feature feature;
    public final boolean disable;

    public FeatureEntry(Feature feature, boolean disable) {
        this.feature = feature;
        this.disable = disable;
    }
}
