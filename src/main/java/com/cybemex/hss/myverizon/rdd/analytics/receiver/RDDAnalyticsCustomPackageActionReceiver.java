/*
 * Filters custom package broadcasts and forwards the new ones to the package action service.
 * onReceive stops early for devices that fail the device/SIM check, and for the isMvmApp case,
 * which first tries to disable the RDD components. It then reads the last action, package and
 * receive time from RddPreferences and drops a repeat of the same action on the same package
 * within 5 seconds. Otherwise it saves the new values and builds a service intent with the time,
 * package name and an action label, which dispatchToService starts or enqueues. The fields only
 * carry these preference values within one call.
 */
package com.cybemex.hss.myverizon.rdd.analytics.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.cybemex.hss.myverizon.rdd.analytics.service.packageActionService.RDDAnalyticsPackageActionJobIntentService;
import com.cybemex.hss.myverizon.rdd.analytics.service.packageActionService.RDDAnalyticsPackageActionService;

import unnamed.DeviceInfoUtils;
import unnamed.RddPreferences;
import unnamed.Log2;

/**
 * Receiver for the com.pelvatix.provider package broadcasts, used on API 31 and later; it reports
 * added, removed and replaced packages to the package action service.
 */
public class RDDAnalyticsCustomPackageActionReceiver extends BroadcastReceiver {

    /**
     * Loaded from RddPreferences on each broadcast and compared, ignoring case, with the incoming
     * action and package name.
     */
    public String lastAction, lastPackageName;
    /**
     * receiveTime is set first thing in onReceive. previousReceiveTime is the stored receive time
     * of the last broadcast that passed the duplicate check.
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
        try {
            // Receive time in ms
            receiveTime = System.currentTimeMillis();

            Log2.info("entered RDDAnalyticsCustomPackageActionReceiver onReceive() at: "
                    + receiveTime);
            Log2.info("RDDAnalyticsCustomPackageActionReceiver onReceive: " + intent.getAction());

            // Only Verizon devices or SIMs are handled
            if (!DeviceInfoUtils.isVerizonDeviceOrSim(context)) {
                Log2.info("Not a verizon device or sim. Just return");
                return;
            }

            // In the isMvmApp case the receiver tries to turn off the RDD components and returns
            // whether or not that succeeds, so nothing is dispatched.
            if (DeviceInfoUtils.isMvmApp(context)) {
                Log2.info("App is MVM. Disabling RDD Receivers in MyVerizon");
                if (DeviceInfoUtils.disableRddComponentsInMvm(context)) {
                    Log2.info("Disabling RDD components in MVM is successful.");
                }
                Log2.info("Donot handle.. Just return.");
                return;
            }

            // The custom package broadcasts are handled only from API 31 on
            int currentApiVersion = android.os.Build.VERSION.SDK_INT;
            // Older devices get only a log entry and still fall through to the exit log.
            if (currentApiVersion < android.os.Build.VERSION_CODES.S) {
                Log2.info("This device is not supported, SDK_INT:  " + currentApiVersion);
            } else {
                try {
                    String action = intent.getAction();
                    Uri data = intent.getData();
                    // getSchemeSpecificPart strips the scheme, so a URI such as
                    // package:com.example.app yields com.example.app.
                    String pkgname = data.getSchemeSpecificPart();
                    Log2.info("PackageName: " + pkgname);

                    lastAction = RddPreferences.getLastAction(context);
                    lastPackageName = RddPreferences.getLastPackageName(context);
                    previousReceiveTime = RddPreferences.getPreviousReceiveTime(context);
                    // Example: a stored time of 1,000,000 ms and a receive time of 1,003,200 ms
                    // give a timeDiff of 3,200.
                    long timeDiff = receiveTime - previousReceiveTime;

                    // A repeat needs both the same action and the same package. A different action
                    // or package always proceeds, even within 5 seconds.
                    if (lastAction.equalsIgnoreCase(action) && lastPackageName.equalsIgnoreCase(pkgname)) {
                        // A timeDiff of 3,200 returns here without saving anything, so the stored
                        // time stays at the earlier broadcast. With broadcasts at 0 s, 3 s and 6
                        // s, only the one at 3 s is dropped.
                        if (timeDiff < 5000) {
                            Log2.info("Broadcast Received multiple time in 5 seconds , so ignoring it");
                            return;
                        }
                    }

                    // The action, package and time are saved before the action is examined. An
                    // unmatched action, or a replacing add or remove, therefore still updates the
                    // duplicate-check state.
                    RddPreferences.saveLastAction(context, action);
                    RddPreferences.saveLastPackageName(context, pkgname);
                    RddPreferences.saveReceiveTime(context, receiveTime);

                    Intent serviceIntent = new Intent(context, RDDAnalyticsPackageActionService.class);
                    // These extra keys are lowercase "currenttime" and "packagename", unlike the
                    // uppercase CURRENTTIME sent by the other receivers. The time is read again
                    // here rather than reusing receiveTime.
                    serviceIntent.putExtra("currenttime", System.currentTimeMillis());
                    serviceIntent.putExtra("packagename", pkgname);
                    if ("com.pelvatix.provider.PACKAGE_ADDED".equals(action)) {
                        // An add flagged with EXTRA_REPLACING, which defaults to false when
                        // absent, is not dispatched. Only plain adds reach the service as ADDED.
                        boolean replacingApp = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                        if (!replacingApp) {
                            serviceIntent.putExtra("action", "ADDED");
                            dispatchToService(context, serviceIntent);
                        }
                    } else if ("com.pelvatix.provider.PACKAGE_REMOVED".equals(action)) {
                        // The false starting value is replaced at once by the extra. Removals
                        // flagged as replacing are skipped, just as adds are.
                        boolean replacingApp = false;

                        replacingApp = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                        if (!replacingApp) {
                            serviceIntent.putExtra("action", "REMOVED");
                            dispatchToService(context, serviceIntent);
                        }
                    } else if ("com.pelvatix.provider.PACKAGE_REPLACED".equals(action)) {
                        serviceIntent.putExtra("action", "REPLACED");
                        dispatchToService(context, serviceIntent);
                    }
                } catch (Throwable th) {
                    Log2.error("Exception in RDDAnalyticsCustomPackageActionReceiver inner try: "
                            + th.getMessage());
                }
            }

            Log2.info("RDDAnalyticsCustomPackageActionReceiver onReceive() exit! "
                    + System.currentTimeMillis());
        } catch (Throwable th) {
            Log2.error("Exception in RDDAnalyticsCustomPackageActionReceiver: " + th.getMessage());
        }
    }
}
