/*
 * Reacts to the app being replaced or the device booting by turning off some of the app's own AVS
 * and APN components through PackageManager. When both the standalone AVS package and the APN
 * service package are installed, it disables this app's copies of those services, providers and
 * receivers; otherwise that step is skipped. A separate, unconditional step then keys on the
 * device manufacturer. On Google devices it disables the implicit-broadcast receiver and service,
 * and elsewhere it disables the telephony content provider. No path here enables a component
 * again, so a disabled component stays disabled until other code changes it.
 */
package com.cybemex.vzwservicesdisable;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.pelvatix.vzwavs.AVSContentProvider;
import com.pelvatix.vzwavs.AVSForegroundService;
import com.pelvatix.vzwavs.AVSImplicitBroadcastService;
import com.pelvatix.vzwavs.AVSService;
import com.pelvatix.vzwavs.AVSTelephonyContentProvider;
import com.pelvatix.vzwavs.receiver.AVSAppEnabledReceiver;
import com.pelvatix.vzwavs.receiver.AVSBaseReceiver;
import com.pelvatix.vzwavs.receiver.AVSBootCompleteReceiver;
import com.pelvatix.vzwavs.receiver.AVSImplicitBroadcastReceiver;
import com.cybemex.apnservice.VZWAPNService;
import com.cybemex.apnservice.VZWAPNServiceNew;

import unnamed.AppLog;

public class DisableVzwServicesReceiver extends BroadcastReceiver
{
    /**
     * Set once in the constructor; the checks in onReceive pass the same package names as literals
     * rather than reading these fields.
     */
    public final String avsPackageName;
    public final String apnPackageName;

    /**
     * Detects installation by asking for the package's ApplicationInfo with no flags.
     * PackageManager throws NameNotFoundException for an unknown package, which is turned into
     * false.
     */
    public final boolean isPackageInstalled(final Context context, final String s) {
        final PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getApplicationInfo(s, 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException ex) {
            return false;
        }
    }
    
    public DisableVzwServicesReceiver() {
        this.avsPackageName = "com.pelvatix.vzwavs";
        this.apnPackageName = "com.cybemex.apnservice";
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        AppLog.log("DisableVzwServicesReceiver onReceive() enter!" + intent);
        // Every other action is ignored, so the components change only after an app update or a
        // boot.
        if ("android.intent.action.MY_PACKAGE_REPLACED".equals(intent.getAction()) || "android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
            final boolean packageInstalled = this.isPackageInstalled(context, "com.pelvatix.vzwavs");
            final boolean packageInstalled2 = this.isPackageInstalled(context, "com.cybemex.apnservice");
            // Both packages must be present. If only one is installed, none of the ten components
            // below is disabled.
            if (packageInstalled && packageInstalled2) {
                Log.v("DisableVzwServicesRec", "DisableServicesReceiver: AVS and APNService apks already exist on the device, hence disable the services within MVS");
                // 2 = COMPONENT_ENABLED_STATE_DISABLED, 1 = DONT_KILL_APP
                final ComponentName componentName = new ComponentName(context, AVSService.class);
                // DONT_KILL_APP lets the state change apply without stopping the app's running
                // process, which matters because this receiver runs inside that process.
                context.getPackageManager().setComponentEnabledSetting(componentName, 2, 1);
                final ComponentName componentName2 = new ComponentName(context, VZWAPNService.class);
                context.getPackageManager().setComponentEnabledSetting(componentName2, 2, 1);
                final ComponentName componentName3 = new ComponentName(context, VZWAPNServiceNew.class);
                context.getPackageManager().setComponentEnabledSetting(componentName3, 2, 1);
                final ComponentName componentName4 = new ComponentName(context, AVSContentProvider.class);
                context.getPackageManager().setComponentEnabledSetting(componentName4, 2, 1);
                final ComponentName componentName5 = new ComponentName(context, AVSBaseReceiver.class);
                context.getPackageManager().setComponentEnabledSetting(componentName5, 2, 1);
                final ComponentName componentName6 = new ComponentName(context, AVSAppEnabledReceiver.class);
                context.getPackageManager().setComponentEnabledSetting(componentName6, 2, 1);
                final ComponentName componentName7 = new ComponentName(context, AVSBootCompleteReceiver.class);
                context.getPackageManager().setComponentEnabledSetting(componentName7, 2, 1);
                final ComponentName componentName8 = new ComponentName(context, AVSImplicitBroadcastReceiver.class);
                context.getPackageManager().setComponentEnabledSetting(componentName8, 2, 1);
                final ComponentName componentName9 = new ComponentName(context, AVSImplicitBroadcastService.class);
                context.getPackageManager().setComponentEnabledSetting(componentName9, 2, 1);
                final ComponentName componentName10 = new ComponentName(context, AVSForegroundService.class);
                context.getPackageManager().setComponentEnabledSetting(componentName10, 2, 1);
            }
            else {
                Log.v("DisableVzwServicesRec", "DisableServicesReceiver: No standalone services exist...Do not disable any services within MVS");
            }
            // This step runs whatever the installed-package check found above.
            final String manufacturer = Build.MANUFACTURER;
            Log.v("DisableVzwServicesRec", "MANUFACTURER " + manufacturer);
            // The comparison ignores case, so "google" and "GOOGLE" also take this branch. When
            // the first block has already run, these two components are disabled a second time,
            // which leaves their state unchanged.
            if (manufacturer.equalsIgnoreCase("Google")) {
                final ComponentName componentName11 = new ComponentName(context, AVSImplicitBroadcastReceiver.class);
                context.getPackageManager().setComponentEnabledSetting(componentName11, 2, 1);
                final ComponentName componentName12 = new ComponentName(context, AVSImplicitBroadcastService.class);
                context.getPackageManager().setComponentEnabledSetting(componentName12, 2, 1);
            }
            else {
                // Non-Google devices lose only the telephony provider; their implicit-broadcast
                // components are left as the first block set them.
                final ComponentName componentName13 = new ComponentName(context, AVSTelephonyContentProvider.class);
                context.getPackageManager().setComponentEnabledSetting(componentName13, 2, 1);
            }
        }
    }
}
