/*
 * Reacts to a component-changed broadcast by moving the work onto a new thread so that onReceive
 * returns at once. onReceive checks the host package and the action, startStateMgmtTask calls
 * goAsync and starts the thread, and the thread runs handleUserEnableDisable. That method loads
 * feature flags, syncs package components with the user feature state and dispatches the loaded
 * client settings. The pending result from goAsync is finished in a finally block, so the
 * broadcast is released even when a step throws a RuntimeException.
 */
package com.zaltavo.verizon.loginclient.disabler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.Dispatcher2;
import unnamed.ClientSettings;
import unnamed.PackageComponentManager;
import unnamed.FeatureFlags;

public class StateMgmtReceiver extends BroadcastReceiver {

    public static void handleUserEnableDisable(Context context, BroadcastReceiver.PendingResult pendingResult) {
        LcDisableLogger.logDebug("handleUserEnableDisableBroadcast - executingTask()");
        try {
            FeatureFlags.getInstance().load(context);
            PackageComponentManager packageComponentManager = new PackageComponentManager();
            packageComponentManager.syncComponentsWithUserFeatureState(context);

            Dispatcher2.dispatch(context, ClientSettings.load());
        } catch (RuntimeException rtE) {
            LcDisableLogger.logDebug("handleUserEnableDisableBroadcast - exception: " + rtE.getClass().getName() + " - " + rtE.getMessage());
        } finally {
            LcDisableLogger.logDebug("handleUserEnableDisableBroadcast - onComplete()");
            // Finishing here covers both success and caught RuntimeExceptions; other throwables
            // skip the catch but still pass through this finally.
            pendingResult.finish();
        }
    }

    public final Runnable createSyncTask(final Context appContext, PendingResult pendingResult) {
        // run blocking code async to avoid an ANR
        // no matter what, we have to call pendingResult.finish() at the end of processing
        return () -> handleUserEnableDisable(appContext, pendingResult);
    }

    public final void startStateMgmtTask(Context context) {
        LcDisableLogger.logDebug("handleUserEnableDisableBroadcast - starting Async task complete");
        // goAsync is called on the receiver's own thread before onReceive returns, and the result
        // it returns is handed to the worker thread, which is the one that finishes it.
        final PendingResult pendingResult = goAsync();
        final Runnable stateMgmtTask = createSyncTask(context.getApplicationContext(), pendingResult);
        new Thread(stateMgmtTask, "com.cybemex.eap.state-mgmt-rcvr").start();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        LcDisableLogger.logDebug("StateMgmtRcvr.onReceive() w/ action:'" + intent.getAction() + "'");

        try {
            if (!PackageComponentManager.isInMipsServicesPackage(context)) {
                LcDisableLogger.logDebug("onReceive - unsupported host package. ignoring broadcast");
                return;
            }
            // sent when a component state changes
            if ("com.pelvatix.mips.services.COMPONENT_CHANGED".equals(intent.getAction())) {
                startStateMgmtTask(context);
            }

        } catch (RuntimeException rtE) {
            LcDisableLogger.logDebug("StateMgmtRcvr.onReceiver() - unexpected runtime exception: " + rtE.getMessage());
        }
    }
}
