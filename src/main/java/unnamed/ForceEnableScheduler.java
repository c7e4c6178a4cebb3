package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.pelvatix.mips.services.forcedenable.model.MVSForceEnableDataBase;

import java.util.List;

/**
 * Applies scheduled feature states: each feature's disable value and change time are stored in
 * mvsforceenable.db (read through MVSForceEnabledContentProvider), and an enabled support-diagnostics
 * feature switches its component on.
 */
public final class ForceEnableScheduler {
    public static final ForceEnableScheduler instance = new ForceEnableScheduler();
    private Context context;

    public void initialize(Context context) {
        this.context = context.getApplicationContext();
        LogUtil.log("ForceEnableScheduler initialized");
    }

    public void schedule(Context context, List<FeatureEntry> entries) {
        Context appContext = this.context != null ? this.context : context.getApplicationContext();
        long now = System.currentTimeMillis();
        for (FeatureEntry entry : entries) {
            MVSForceEnableDataBase.COMPANION.getInstance(appContext).getFeatureDao()
                    .setDisable(entry.feature.featureName, entry.disable ? 1 : 0, now);
            LogUtil.log("ForceEnableScheduler " + entry.feature.featureName + " disable " + entry.disable);
            if (!entry.disable) {
                appContext.getPackageManager().setComponentEnabledSetting(
                        new ComponentName(appContext.getPackageName(), appContext.getString(AppResources.support_diagnostics_component)),
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            }
        }
    }
}
