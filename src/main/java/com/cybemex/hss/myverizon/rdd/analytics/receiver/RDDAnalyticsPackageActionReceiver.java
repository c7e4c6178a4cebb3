/*
 * Filters the standard package added, removed and replaced broadcasts and forwards the new ones to
 * the package action service. onReceive returns early for devices that fail the device/SIM check,
 * and for the isMvmApp case after trying to disable the RDD components. It then compares the
 * broadcast with the last action, package and receive time stored in RddPreferences, and drops a
 * repeat within 5 seconds. Otherwise it saves the new values and builds an intent with the time,
 * package name and an action label, which dispatchToService starts or enqueues. The fields only
 * hold these values during one call.
 */
package com.cybemex.hss.myverizon.rdd.analytics.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cybemex.hss.myverizon.rdd.analytics.service.packageActionService.RDDAnalyticsPackageActionJobIntentService;
import com.cybemex.hss.myverizon.rdd.analytics.service.packageActionService.RDDAnalyticsPackageActionService;

import unnamed.DeviceInfoUtils;
import unnamed.RddPreferences;
import unnamed.Log2;

public class RDDAnalyticsPackageActionReceiver extends BroadcastReceiver {

    /**
     * Loaded from RddPreferences on each broadcast and compared, ignoring case, with the incoming
     * action and package name.
     */
    public String lastAction, lastPackageName;
    /**
     * receiveTime is the wall-clock time at entry. previousReceiveTime is the stored time of the
     * last broadcast that passed the duplicate check.
     */
    public long previousReceiveTime, receiveTime;

    /**
     * Starts the service directly when battery optimization is on, otherwise enqueues it
     * as job work.
     */
    public final void dispatchToService(Context context, Intent serviceIntent) {
        if (DeviceInfoUtils.isBatteryOptimizationEnabled(context)) {
            Log2.logWithTag("RDD_Analytics", "Battery Optimization is true: Run Intent Service");
            context.startService(serviceIntent);
        } else {
            Log2.logWithTag("RDD_Analytics",
                    "Battery Optimization is false: Run Job Intent Service");
            RDDAnalyticsPackageActionJobIntentService.enqueue(context, serviceIntent);
        }
    }

    @Override public void onReceive(Context context, Intent intent) {
        // Receive time in ms
        receiveTime = System.currentTimeMillis();

        Log2.info("RDDAnalyticsPackageActionReceiver onReceive() enter! " + receiveTime);
        Log2.info("RDDAnalyticsPackageActionReceiver onReceive: " + intent.getAction());

        // Only Verizon devices or SIMs are handled
        if (!DeviceInfoUtils.isVerizonDeviceOrSim(context)) {
            Log2.info("Not a verizon device or sim. Just return");
            return;
        }

        // In the isMvmApp case the receiver tries to disable the RDD components and returns
        // whether or not that succeeds.
        if (DeviceInfoUtils.isMvmApp(context)) {
            Log2.info("App is MVM. Disabling RDD Receivers in MyVerizon");
            if (DeviceInfoUtils.disableRddComponentsInMvm(context)) {
                Log2.info("Disabling RDD components in MVM is successful.");
            }
            Log2.info("Donot handle.. Just return.");
            return;
        }

        // Only the block from here on is guarded. The device/SIM and isMvmApp checks above run
        // outside any try.
        try {
            String action = intent.getAction();
            Uri data = intent.getData();
            // For package broadcasts the data URI has the form package:name, so
            // getSchemeSpecificPart yields just the package name.
            String pkgName = data.getSchemeSpecificPart();
            Log2.info("PackageName: " + pkgName);

            lastAction = RddPreferences.getLastAction(context);
            lastPackageName = RddPreferences.getLastPackageName(context);
            previousReceiveTime = RddPreferences.getPreviousReceiveTime(context);

            // The same action for the same package within 5 seconds
            // is treated as a duplicate broadcast and ignored.
            long timeDiff = receiveTime - previousReceiveTime;
            // Both the action and the package must match. Example: a stored time of 1,000,000 and
            // a receive time of 1,004,000 give a timeDiff of 4,000, so the broadcast is dropped.
            if (lastAction.equalsIgnoreCase(action) && lastPackageName.equalsIgnoreCase(pkgName)) {
                if (timeDiff < 5000) {
                    Log2.info("Broadcast Received multiple time in 5 seconds , so ignoring it");
                    // A dropped repeat saves nothing, so the window is still measured from the
                    // last accepted broadcast, not from this one.
                    return;
                }
            }

            // These values are saved before the action is checked. A skipped replacing add or
            // remove, or an unmatched action, still refreshes them.
            RddPreferences.saveLastAction(context, action);
            RddPreferences.saveLastPackageName(context, pkgName);
            RddPreferences.saveReceiveTime(context, receiveTime);

            Intent serviceIntent = new Intent(context, RDDAnalyticsPackageActionService.class);
            serviceIntent.putExtra("currenttime", System.currentTimeMillis());
            serviceIntent.putExtra("packagename", pkgName);
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                // An add flagged with EXTRA_REPLACING, which defaults to false when absent, is not
                // reported. Only fresh installs are sent as ADDED.
                boolean replacingApp = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                if (!replacingApp) {
                    serviceIntent.putExtra("action", "ADDED");
                    dispatchToService(context, serviceIntent);
                }
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                boolean replacingApp = false;

                replacingApp = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                // Skip removals that are part of an app update.
                if (!replacingApp) {
                    serviceIntent.putExtra("action", "REMOVED");
                    dispatchToService(context, serviceIntent);
                }
            } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
                // Replacements are reported without checking EXTRA_REPLACING. Any other action
                // falls through with nothing dispatched.
                serviceIntent.putExtra("action", "REPLACED");
                dispatchToService(context, serviceIntent);
            }
        } catch (Throwable th) {
            // Failures in URI parsing, preference access or dispatch are logged, and the exit log
            // still runs.
            Log2.error("Exception in RDDAnalyticsPackageActionReceiver: " + th.getMessage());
        }

        Log2.info("RDDAnalyticsPackageActionReceiver onReceive() exit! " + System.currentTimeMillis());
    }
}
