package com.zaltavo.verizon.loginclient.disabler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import unnamed.PackageComponentManager;
import unnamed.FeatureFlags;

/**
 * Listens to boot completed, app enabled and package replaced broadcasts and runs the
 * component state check on a background thread, so that components get enabled or disabled
 * according to their target state.
 */

public class DisableReceiver extends BroadcastReceiver {

    /**
     * Registered under its own name so the same boot, enable and replace handling can be declared
     * as a second receiver.
     */
    public static class PixelDisableReceiver extends DisableReceiver {
    }

    // we want to run the check at most once when processing boot completed or enabled event, in case
    // both intents are received. so we save the last timestamp a boot or enable broadcast was
    // handled and compare against it when the next one arrives
    //
    // we initialize with -1 because SystemClock.elapsedRealtime() will return values >= 0
    // this way we are sure that the first broadcast will be run
    public static long lastBroadcastTime = -1;

    /**
     * Runs off the main thread. The pending result is finished on every path, including runtime
     * exceptions, so the broadcast is never left open.
     */
    public static void syncComponentState(boolean loadFeatures, Context context, PendingResult pendingResult) {
        LcDisableLogger.logDebug("syncComponentState - running component state check");
        try {
            if (loadFeatures) {
                FeatureFlags.getInstance().load(context);
            }
            PackageComponentManager packageComponentManager =  new PackageComponentManager();
            packageComponentManager.applyTargetEnableState(context);
        } catch (RuntimeException e) {
            LcDisableLogger.logDebug("syncComponentState - exception: " + e.getClass().getName() + " - " + e.getMessage());
        } finally {
            // no matter what, we have to call pendingResult.finish() at the end of processing
            pendingResult.finish();
        }
    }

    public final void handleBroadcast(Context context, Intent intent){
        LcDisableLogger.logDebug("handleBroadcast - received intent action: " + intent.getAction());

        // bail when we are in a package we don't support
        if (!PackageComponentManager.isInMipsServicesPackage(context)) {
            LcDisableLogger.logDebug("onReceive - unsupported host package. ignoring broadcast");
            return;
        }
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) ||
                "com.google.android.carrier.action.APP_ENABLED".equals(intent.getAction())) {

            long currentTime = SystemClock.elapsedRealtime();
            // Strictly greater than zero, so a stored time of exactly 0 never marks a later
            // broadcast as a duplicate.
            if (lastBroadcastTime > 0) {
                // get reference timestamp being 5 seconds before now
                long secondsBeforeNow = currentTime - (5 * 1000);

                // if last broadcast was within the reference timeframe, this is a duplicate,
                // so we disregard this one
                if (lastBroadcastTime > secondsBeforeNow) {
                    // Example: a boot broadcast handled at 12000 ms and an enable broadcast at
                    // 14500 ms gives a cutoff of 9500, and 12000 is above it, so the second one is
                    // dropped.
                    LcDisableLogger.logDebug("handleBroadcast - skipping duplicated boot/enable broadcast (action:'"
                            + intent.getAction() + "', last:" + (currentTime - lastBroadcastTime) + "-ms)");
                    return;
                }
            }
            // Stored only when the check is really started, so skipped broadcasts never push the
            // window forward.
            lastBroadcastTime = currentTime;
            startSyncAsync(context, false);
        }

        // A package replace ignores the duplicate window and always reloads the feature flags
        // before the check.
        if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
            startSyncAsync(context, true);
        }

        LcDisableLogger.logDebug("onReceive - complete (async task may still be active)");
    }

    public final void startSyncAsync(Context context, boolean loadFeatureFlags) {
        // goAsync keeps the broadcast alive after onReceive returns. It must be called on the
        // receiver's thread, before the work is handed to another thread.
        final PendingResult pendingResult = goAsync();
        // The application context is kept because the receiver context is not meant to be used
        // after onReceive returns.
        final Context appCtx = context.getApplicationContext();
        // the check runs on its own thread; it finishes the pending result when done
        final Runnable performEnableDisableAsyncTask = () ->
                syncComponentState(loadFeatureFlags, appCtx, pendingResult);

        LcDisableLogger.logDebug("syncComponentState - starting Async task complete");
        new Thread(performEnableDisableAsyncTask, "com.cybemex.eap.dsbl-rcvr").start();
    }

    @Override
    public void onReceive(Context context, Intent intent){
        // Null intents are ignored. Runtime exceptions are logged and swallowed so none escapes
        // onReceive.
        if (intent == null) {
            return;
        }

        try {
            handleBroadcast(context, intent);
        } catch (RuntimeException rtE) {
            LcDisableLogger.logDebug("onReceive - runtime exception: " + rtE.getMessage());
        }
    }
}
