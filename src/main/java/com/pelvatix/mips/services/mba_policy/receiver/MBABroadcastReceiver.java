/*
 * Decides, for each received broadcast, whether to start background MBA work for a hard-coded
 * target package, and by which route. onReceive accepts an explicit retry action. It also accepts
 * a package broadcast naming the target, but only while no notification has been shown and
 * isInstalledByStore passes. Accepted broadcasts go to MBARequestWorker through WorkManager while
 * battery optimization applies to the app, or straight to MBABackgroundService when it is ignored.
 * Both routes carry the same action, package and uid values from the incoming intent.
 */
package com.pelvatix.mips.services.mba_policy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.work.Data;

import com.pelvatix.mips.services.mba_policy.DoModeChecker;
import com.pelvatix.mips.services.mba_policy.LogUtils;
import com.pelvatix.mips.services.mba_policy.service.MBABackgroundService;
import com.pelvatix.mips.services.mba_policy.work.MBARequestWorker;
import com.pelvatix.mips.tandc.utils.TandCNetworkUtils;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Pair;
import unnamed.DeviceInfoProvider;
import unnamed.NotificationStatus;
import androidx.work.OneTimeWorkRequest;
import kotlin.TuplesKt;
import androidx.work.WorkManager;

public final class MBABroadcastReceiver extends BroadcastReceiver {

    /**
     * Returns true only when this app's own package is recorded as the initiator (API 30+) or
     * installer (older releases) of the target package; any failure, such as the target not being
     * installed, is logged and yields false.
     */
    public final boolean isInstalledByStore(Context context) {
        boolean isSystemAppByGooglePlayStore = false;

        try {

            // getInstallSourceInfo exists only from Android R, so older releases fall back to
            // getInstallerPackageName.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

                LogUtils.Logger logger = LogUtils.instance;
                logger.info("context.packageName: " + context.getPackageName());
                logger.info("context.packageManager.getInstallSourceInfo(CALL_FILTER_PACKAGE_FROM_INTENT).initiatingPackageName: " + context.getPackageManager().getInstallSourceInfo("com.cybemex.ecid").getInitiatingPackageName());
                isSystemAppByGooglePlayStore = context.getPackageName().equals(context.getPackageManager().getInstallSourceInfo("com.cybemex.ecid").getInitiatingPackageName());
            } else {
                isSystemAppByGooglePlayStore = context.getPackageName().equals(context.getPackageManager().getInstallerPackageName("com.cybemex.ecid"));
            }
        } catch (Exception e) {
            LogUtils.instance.error("Exception finding installer:" + e.getMessage());
        }
        return isSystemAppByGooglePlayStore;
    }

    /**
     * The UID is -1 when the intent carries no UID extra, the same default the work-request path
     * uses.
     */
    public final void startBackgroundService(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, MBABackgroundService.class);
        serviceIntent.putExtra("action", intent.getAction());
        serviceIntent.putExtra("package", intent.getDataString());
        serviceIntent.putExtra("uid", intent.getIntExtra("android.intent.extra.UID", -1));
        context.startService(serviceIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // A null context or intent is only logged, so none of the checks below run.
        if (context != null && intent != null) {

            try {
                String action = intent.getAction();
                LogUtils.Logger logger = LogUtils.instance;
                logger.info("MBABroadcastReceiver action: " + action);
                logger.info("MBABroadcastReceiver package: " + intent.getDataString());
                NotificationStatus.Companion companion = NotificationStatus.companion;
                logger.info("MBABroadcastReceiver isNotificationAlreadyShown: " + companion.isNotificationAlreadyShown(context));
                logger.info("MBABroadcastReceiver installer: " + this.isInstalledByStore(context));

                boolean isDOMode = DeviceInfoProvider.isDeviceInDoMode(context) && DoModeChecker.companion.isDoMode(context);
                logger.info("MBABroadcastReceiver Check DO mode: " + isDOMode);

                // The retry action bypasses every other check; otherwise the data string must be
                // exactly "package:" plus the target name, and both later checks must pass,
                // evaluated left to right.
                if (Intrinsics.areEqual(action, "com.pelvatix.mips.services.mba_policy.retry_on_failure") ||
                        (Intrinsics.areEqual("package:com.cybemex.ecid", intent.getDataString()) && !companion.isNotificationAlreadyShown(context) && this.isInstalledByStore(context))) {

                    // While the app is still under battery optimization the work is queued through
                    // WorkManager; otherwise the service is started directly.
                    if (!TandCNetworkUtils.isBatteryOptimizationIgnored(context)) {
                        logger.info("isBatteryOptimizationIgnored else");
                        Context applicationContext = context.getApplicationContext();
                        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
                        WorkManager workManager = WorkManager.getInstance(applicationContext);

                        // Gives MBARequestWorker the keys action, package and uid, the same values
                        // startBackgroundService sends.
                        Pair[] pairs = {TuplesKt.to("action", intent.getAction()),
                                TuplesKt.to("package", intent.getDataString()),
                                TuplesKt.to("uid", intent.getIntExtra("android.intent.extra.UID", -1))};
                        Data.Builder dataBuilder = new Data.Builder();
                        for (Pair pair : pairs) {
                            dataBuilder.put((String) pair.getFirst(), pair.getSecond());
                        }

                        Data data = dataBuilder.build();
                        // The request has no unique name, so each accepted broadcast queues its
                        // own separate run.
                        OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest.Builder(MBARequestWorker.class).setInputData(data).build();
                        workManager.enqueue(oneTimeWorkRequest);

                    } else {
                        logger.info("isBatteryOptimizationIgnored");
                        this.startBackgroundService(context, intent);
                    }
                } else {
                    logger.info("MBABroadcastReceiver: Not a valid condition");
                }

            } catch (Exception e) {

                // Any exception from the checks or scheduling is logged and swallowed, so
                // onReceive still returns normally.
                LogUtils.instance.error("MBABroadcastReceiver exception: " + e.getMessage());
                e.printStackTrace();
            }
        } else {
            LogUtils.instance.info("context/intent is null");
        }
    }

}
