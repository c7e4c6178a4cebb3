package unnamed;

import com.pelvatix.mips.services.forcedenable.model.Feature;

import java.util.Collections;
import java.util.List;

/**
 * The force-enable feature configuration: the support-diagnostics feature ("MVD", group
 * "Diagnostics"), stored disabled until the scheduler enables it.
 */
public abstract class ForceEnableUtils {
    public static Feature getDefaultFeature() {
        return new Feature(1, "MVD", 1, "Diagnostics", 1, System.currentTimeMillis());
    }

    public static List<Feature> getFeatureConfig() {
        return Collections.singletonList(getDefaultFeature());
    }
}
