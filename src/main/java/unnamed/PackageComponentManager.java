package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.zaltavo.verizon.loginclient.ScheduledJobService;
import com.zaltavo.verizon.loginclient.TokenProvider;
import com.zaltavo.verizon.loginclient.disabler.LcDisableLogger;
import com.zaltavo.verizon.loginclient.ui.activities.InitActivity;
import com.zaltavo.verizon.loginclient.ui.activities.MessageActivity;
import com.zaltavo.verizon.loginclient.ui.activities.PermissionsActivity;
import com.pelvatix.loginenginesvc.LoginEngineService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

/**
 * Utility class responsible for managing the enabled/disabled state of the
 * core LoginClient runtime components.
 * <p>
 * Components are enabled or disabled depending on the presence of a standalone
 * LoginClient or standalone EPS package and on the user's EPS feature state.
 */
public class PackageComponentManager {

    /**
     * Package names for which isInMipsServicesPackage returns true; matched exactly against the
     * context's own package name.
     */
    public static final List allowedPackageNames = Arrays.asList("com.pelvatix.mips.services");

    /**
     * Packages accepted as owners of the 'com.pelvatix.loginclient' authority; a provider
     * registered under any other package is ignored.
     */
    public static final String[] ssoPackageNames =
            {"com.zaltavo.verizon.ssodownloadable", "com.zaltavo.verizon.ssoengine", "com.pelvatix.loginengine.unbranded"};
    /**
     * All Standalone EPS packages for use in discovery of presence logic in
     * {@link #isStandaloneEpsInstalled}
     */
    public static final String[] standaloneEpsPackageNames =
            {"com.zaltavo.verizon.ssoengine", "com.pelvatix.loginengine.unbranded"};
    /**
     * LoginClient component list for use with the legacy Token API.
     * Enabled only when no standalone LoginClient is found.
     */
    public static final String[] tokenApiComponents =
            new String[]{
                    TokenProvider.class.getName(),
                    "com.zaltavo.verizon.loginclient.OnEngineReceiver",
            };
    /**
     * EPS-specific component list.
     * Enabled when no standalone EPS is found and the user has not disabled EPS.
     */
    public static final String[] epsComponents =
            new String[]{
                    "com.pelvatix.eps.EuiccProvisioningService",
                    "com.pelvatix.eps.EnvironmentReceiver",
                    "com.pelvatix.eps.ui.EpsPermissionsActivity"
            };
    /**
     * Components shared by the other groups
     * (ie: NOT in {@link #epsComponents}, NOT in {@link #tokenApiComponents}).
     * Enabled whenever any other group is enabled.
     */
    public static final String[] eapCommonComponents =
            new String[]{
                    LoginEngineService.class.getName(),
                    "com.zaltavo.verizon.loginclient.OnSystemEventReceiver",
                    "com.zaltavo.verizon.loginclient.OnSystemEventReceiver$PixelSystemEventReceiver",
                    ScheduledJobService.class.getName(),
                    "com.zaltavo.verizon.loginclient.OnCarrierReceiver",
                    "com.zaltavo.verizon.loginclient.OnEnvironmentChange",
                    InitActivity.class.getName(),
                    MessageActivity.class.getName(),
                    PermissionsActivity.class.getName(),
                    "com.zaltavo.verizon.loginclient.LoginClientService",
            };

    /**
     * Groups of component class names; getComponentsForGroups maps each group to its array.
     */
    public enum ComponentGroup {
        TokenApi,
        Eps,
        EapCommon,
    }

    /**
     * Disable the specified LoginClient component, without killing the app.
     */
    public static void disableComponent(Context context, String cls) {
        // package is always the current package
        final ComponentName componentName = new ComponentName(context, cls);
        // setComponentEnabledSetting throws IllegalArgumentException when the class is not
        // declared in this package; that case is logged and skipped below.
        final PackageManager pm = context.getPackageManager();
        String msg;
        try {
            if (isComponentDisabled(pm, componentName)) {
                msg = "disableComponent - already disabled: " + cls;
            } else {
                // DONT_KILL_APP keeps the running process alive, so this can be called from inside
                // the app's own components.
                pm.setComponentEnabledSetting(componentName,
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);
                msg = "disableComponent - disabled: " + cls;
            }

            LcDisableLogger.logDebug(msg);
        } catch (IllegalArgumentException iae) {
            // unknown component class
            msg = "disableComponent - skipping unknown class '" + cls + "'.  msg:" + iae.getMessage();
            LcDisableLogger.logDebug(msg);
        }
    }

    /**
     * Set the specified LoginClient component back to its default state if it is disabled.
     */
    public static void enableComponent(Context context, String cls) {
        // package is always the current package
        final ComponentName componentName = new ComponentName(context, cls);
        final PackageManager pm = context.getPackageManager();

        String msg;
        try {
            if (isComponentDisabled(pm, componentName)) {
                // Only disabled components are touched, and they are reset to DEFAULT rather than
                // ENABLED, so the manifest's android:enabled value decides the final state.
                pm.setComponentEnabledSetting(componentName,
                        PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                        PackageManager.DONT_KILL_APP);
                msg = "enableComponent - set to default state: " + cls;
            } else {
                msg = "enableComponent - already enabled: " + cls;
            }

            LcDisableLogger.logDebug(msg);
        } catch (IllegalArgumentException iae) {
            // unknown component class
            msg =
                    "enableComponent - skipping unknown class '" + cls + "'. msg:" + iae.getMessage();
            LcDisableLogger.logDebug(msg);
        }
    }

    /**
     * Resolve the package that provides the given content authority.
     *
     * @param authority the content provider authority
     * @return PackageInfo if provider found, null otherwise
     */
    public static PackageInfo getPackageInfoForAuthority(Context context, String authority) {
        // Flags are 0, so only the providing package is looked up; an unknown authority yields
        // null.
        ProviderInfo pi = PackageManagerCompat.resolveContentProvider(context.getPackageManager(), authority, 0L);
        return pi == null ? null : getPackageInfo(context, pi.packageName);
    }

    /**
     * Returns null rather than throwing when the package is not installed.
     */
    public static PackageInfo getPackageInfo(Context context, String pn) {
        try {
            return PackageManagerCompat.getPackageInfo(context.getPackageManager(), pn, 0L);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Test if the given LoginClient component is disabled
     *
     * @return true if disabled, false if enabled/not-configured
     */
    public static boolean isComponentDisabled(PackageManager pm, ComponentName componentName) {
        // DEFAULT and ENABLED both count as not disabled; any of the three disabled states counts
        // as disabled, so a user or until-used disable is not overwritten by disableComponent.
        final int configuredState = pm.getComponentEnabledSetting(componentName);

        // note: handle all disabled states here
        return
                configuredState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                        || configuredState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                        || configuredState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED;
    }

    /**
     * Determine the target enable state and apply it: enable the target groups, disable all others.
     *
     * @param context the context
     */
    public void applyTargetEnableState(Context context) {
        // Every group not in the target is disabled, so a group is never left in its previous
        // state.
        EnumSet target = getTargetEnableState(context);
        EnumSet blackout = EnumSet.complementOf(target);

        setComponentsState(context, target, blackout);
    }

    /**
     * determine and apply the appropriate component state based on user opt-in/out for EPS
     *
     * @param context the context
     */
    public void syncComponentsWithUserFeatureState(Context context) {
        // Only the Eps group is touched here; TokenApi and EapCommon keep whatever state they
        // already have.
        final boolean userDisabledEps = isFeatureDisabled(context, FeatureFlags.FeatureKey.EuiccProvSvc);
        final EnumSet none = EnumSet.noneOf(ComponentGroup.class);
        final EnumSet opt = EnumSet.of(ComponentGroup.Eps);

        if (userDisabledEps) {
            LcDisableLogger.logDebug("syncComponentsWithUserFeatureState - setting EPS disabled based on user opt-out");

            // user opted out: disable EPS components
            setComponentsState(context, none, opt);
        } else {
            LcDisableLogger.logDebug("syncComponentsWithUserFeatureState - setting EPS enabled based on user opt-in");

            // user wants this. re-assert EPS enabled
            setComponentsState(context, opt, none);
        }
    }


    /**
     * set the state of specific components of this module.
     *
     * @param context the context
     * @param enable  components to enable
     * @param disable components to disable
     */
    public final void setComponentsState(Context context, EnumSet enable, EnumSet disable) {
        // Disables run before enables, so a group listed in both sets ends up enabled.
        for (String name : (List<String>) getComponentsForGroups(disable)) {
            disableComponent(context, name);
        }

        // components are enabled in the reverse order of their listing
        final List<String> enabledList = getComponentsForGroups(enable);
        // Reversing puts later groups first, so EapCommon is enabled before Eps and TokenApi, and
        // within a group the last listed class is enabled first.
        Collections.reverse(enabledList);
        for (String s : enabledList) {
            enableComponent(context, s);
        }
    }

    /**
     * Groups are always appended in the order TokenApi, Eps, EapCommon regardless of EnumSet
     * contents; an empty set yields an empty, mutable list.
     */
    public final List getComponentsForGroups(EnumSet list) {
        final List result = new ArrayList<String>();
        if (list.contains(ComponentGroup.TokenApi)) result.addAll(Arrays.asList(tokenApiComponents));
        if (list.contains(ComponentGroup.Eps)) result.addAll(Arrays.asList(epsComponents));
        if (list.contains(ComponentGroup.EapCommon)) result.addAll(Arrays.asList(eapCommonComponents));
        return result;
    }

    /**
     * collect current service discovery results and provide a summary result containing components that should be enabled
     * for this LoginClient instance.
     *
     * @param context the context
     * @return enum of components that should be enabled
     */
    public final EnumSet getTargetEnableState(Context context) {

        EnumSet result = EnumSet.noneOf(ComponentGroup.class);

        // foundEps is true only when a standalone LoginClient was also found, so without one the
        // Eps group is enabled unless the user disabled EPS.
        final boolean foundLoginClient = isStandaloneEapInstalledAndEnabled(context);
        final boolean foundEps = foundLoginClient && isStandaloneEpsInstalled(context);

        final boolean userDisabledEps = isFeatureDisabled(context, FeatureFlags.FeatureKey.EuiccProvSvc);

        if (!foundLoginClient) {
            // no LoginClient, so enable LC token API
            LcDisableLogger.logDebug("getTargetEnableState - No Standalone LoginClient. TokenApi should be enabled");
            result.add(ComponentGroup.TokenApi);
        } else {
            LcDisableLogger.logDebug("getTargetEnableState - Found Standalone LoginClient. TokenApi should NOT be enabled");
        }

        // Equivalent to foundEps || userDisabledEps.
        if (!(!foundEps && (!userDisabledEps))) {
            // standalone EPS found or EPS disabled by user
            LcDisableLogger.logDebug("getTargetEnableState - Found standalone EPS or EPS disabled by user. EPS should NOT be enabled");
        } else {
            // no standalone EPS, and EPS not disabled by the user
            LcDisableLogger.logDebug("getTargetEnableState - No standalone EPS and user-enabled. EPS should be enabled");
            result.add(ComponentGroup.Eps);
        }

        // EapCommon is added only when TokenApi or Eps is present; with both absent the result is
        // empty and applyTargetEnableState disables every group.
        if (!result.isEmpty()) {
            // shared components are needed by any enabled group
            result.add(ComponentGroup.EapCommon);
        }
        return result;
    }


    /**
     * {@link FeatureFlags#getFeatureState} wrapper for translating to simple boolean check
     *
     * @param context context
     * @param feature the feature to check
     * @return true if disabled by user or app, false if enabled
     */
    public final boolean isFeatureDisabled(Context context, FeatureFlags.FeatureKey feature) {

        boolean userDisabledAsUI = false;
        final FeatureFlags.FeatureState fs = FeatureFlags.getInstance().getFeatureState(context, feature);
        FeatureFlags.FeatureState featureStateCheck = fs;
        // DisabledByApp counts as disabled too. Any other state throws IllegalArgumentException,
        // which propagates to applyTargetEnableState and syncComponentsWithUserFeatureState.
        switch (featureStateCheck) {
            case DisabledByApp:
            case DisabledByUser:
                userDisabledAsUI = true;
                break;
            case Enabled:
                userDisabledAsUI = false;
                break;
            default:
                throw new IllegalArgumentException("unexpected feature state: " + fs);
        }

        return userDisabledAsUI;
    }

    /**
     * Returns true if the 'com.pelvatix.loginclient' content authority is provided by
     * one of the known SSO packages and that package is enabled.
     *
     * @param context the caller context
     * @return true if a LoginClient is installed and enabled, false otherwise.
     */
    public static boolean isStandaloneEapInstalledAndEnabled(Context context) {

        // The authority must resolve to a package in ssoPackageNames and its application must be
        // enabled; a null applicationInfo is treated as disabled.
        final PackageInfo packageInfo = getPackageInfoForAuthority(context, "com.pelvatix.loginclient");
        String msg = "";
        if (packageInfo == null) {
            msg = "isStandaloneEapInstalledAndEnabled - SSO/Standalone content authority not registered.";
        } else {

            LcDisableLogger.logDebug("isStandaloneEapInstalledAndEnabled - SSO content provider authority 'com.pelvatix.loginclient' registered to package: " + packageInfo.packageName);

            boolean packageInstalled = isSsoPackage(packageInfo.packageName);

            if (!packageInstalled) {
                msg = "isStandaloneEapInstalledAndEnabled - SSO content provider registered to unexpected package.  ignoring.";
            } else if (packageInfo.applicationInfo != null && packageInfo.applicationInfo.enabled) {
                // expected package!
                LcDisableLogger.logDebug("isStandaloneEapInstalledAndEnabled - Official SSOEngine application found.");
                return true;
            } else
                msg = "isStandaloneEapInstalledAndEnabled - SSO package '" + packageInfo.packageName + "' is disabled.   ignoring";
        }

        LcDisableLogger.logDebug(msg);
        return false;
    }

    public static boolean isSsoPackage(String packageName) {
        for (String ssoPackageName : ssoPackageNames) {
            if (ssoPackageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Returns true if any standalone EPS package is installed.
     *
     * @param context The context to use.
     * @return True if a standalone EPS package is installed, false otherwise.
     */
    public static boolean isStandaloneEpsInstalled(Context context) {
        // Only installation is checked, not whether the package is enabled; the first package
        // found ends the search.
        for (String pn : standaloneEpsPackageNames) {
            final PackageInfo packageInfo = getPackageInfo(context, pn);
            if (packageInfo != null) {
                LcDisableLogger.logDebug("isStandaloneEpsInstalled - Found EPS Package: " + pn + "'");
                return true;
            }
        }

        LcDisableLogger.logDebug("isStandaloneEpsInstalled - No EPS Package Found.");
        return false;
    }


    /**
     * determine if LoginClient is running inside the MIPS services package
     *
     * @param context for framework access
     * @return true if the context's package is the MIPS services package, false otherwise.
     */
    public static boolean isInMipsServicesPackage(Context context) {
        return allowedPackageNames.contains(context.getPackageName());
    }
}
