/*
 * Reads and changes whether one of the app's own components is enabled, through the
 * PackageManager. setComponentEnabled reads the current state, reduces it to a boolean with
 * isEnabledState, and writes a new state only when it differs. It logs every outcome under TAG.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import androidx.work.Logger;

public abstract class ComponentEnabler {
    public static final String TAG = Logger.tagWithPrefix("PackageManagerHelper");

    /**
     * The component is looked up by class name within the context's own package, so the result is
     * the raw PackageManager state integer.
     */
    public static int getComponentState(Context context, String className) {
        PackageManager packageManager = context.getPackageManager();
        ComponentName componentName = new ComponentName(context, className);
        return packageManager.getComponentEnabledSetting(componentName);
    }

    // A default (0) state resolves to the given default value.
    public static boolean isEnabledState(int state, boolean defaultValue) {
        // For example, state 0 with defaultValue false gives false. Any value other than 0 and
        // COMPONENT_ENABLED_STATE_ENABLED, such as the disabled state, gives false.
        if (state == 0) return defaultValue;
        return state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    }

    public static void setComponentEnabled(Context context, Class componentClass, boolean enabled) {
        try {
            int state = getComponentState(context, componentClass.getName());
            // A default state counts as disabled here. So enabling a component still in its
            // default state writes an explicit enabled state, while disabling it is skipped.
            if (enabled == isEnabledState(state, false)) {
                Logger.get().debug(TAG, "Skipping component enablement for "
                        + componentClass.getName());
                return;
            }
            PackageManager packageManager = context.getPackageManager();
            ComponentName componentName = new ComponentName(context, componentClass.getName());
            int newState = enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                    : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
            // DONT_KILL_APP keeps the running app process alive while the setting changes.
            packageManager.setComponentEnabledSetting(componentName, newState,
                    PackageManager.DONT_KILL_APP);
            Logger.get().debug(TAG, componentClass.getName() + " " + (enabled ? "enabled"
                    : "disabled"));
        } catch (Exception e) {
            // Any exception is logged rather than thrown, so callers cannot tell that the change
            // failed.
            Logger.get().error(TAG, componentClass.getName()
                    + "could not be "
                    + (enabled ? "enabled" : "disabled"), e);
        }
    }
}
