/*
 * Background job that refreshes venue event data. Each run first checks the attempt count. Then,
 * if the sync-enabled preference is on, it asks VenueManagementUtility to fetch event details;
 * with sync off the run counts as a success. Success cancels the alarm, sends a package-scoped
 * update broadcast and logs the stored profile version. Failure either asks WorkManager to retry
 * or, for runs flagged by the "isAlarmTask" input, reschedules the alarm or stops it once a stored
 * retry counter exceeds 2.
 */
package com.pelvatix.mips.services.venuemanagement.network;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;
import androidx.work.CoroutineWorker;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import unnamed.AnalyticsLogger;
import kotlin.jvm.internal.Intrinsics;
import kotlin.coroutines.Continuation;
import unnamed.VenueConstants;
import unnamed.VenueLog;

public final class VenueManagementWorkManager extends CoroutineWorker {
    /**
     * Application context taken from the constructor; it is used for preferences, the broadcast
     * and the utility calls.
     */
    public Context context;
    public final String logTag;

    public VenueManagementWorkManager(Context appContext, WorkerParameters params) {
        super(appContext, params);
        this.logTag = "VenueManagementWorkManager";
        this.context = appContext;

    }

    @Override
    public Object doWork(Continuation continuation) {
        // Starts as false, so an exception thrown by the fetch leaves the run treated as failed.
        boolean result = false;
        VenueLog.INSTANCE.log(this.logTag, "VenueManagementWorkManager invoked " + getRunAttemptCount());
        Context context = this.context;
        // getRunAttemptCount() is the run attempt count; after the third attempt WorkManager retries stop and an
        // alarm takes over, ending this work with failure.
        if (getRunAttemptCount() > 2) {

            VenueLog.INSTANCE.log(this.logTag, "Too many attempt try to schedule with AlarmManager ");
            VenueManagementUtility.scheduleAlarm$default(VenueManagementUtility.Companion.getInstance(), context, false, 2, null);
            ListenableWorker.Result failure = ListenableWorker.Result.failure();
            Intrinsics.checkNotNullExpressionValue(failure, "failure(...)");
            return failure;
        }

        // The same default SharedPreferences are read again below for the alarm retry counter.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        // Sync counts as off when the key is absent. In that case no fetch happens and result
        // becomes true, so the alarm is still cancelled and the update broadcast still sent.
        if (sharedPreferences.getBoolean(VenueConstants.syncEnabledKey(), false)) {
            try {
                result = VenueManagementUtility.Companion.getInstance().fetchEventDetails(this.context);
            } catch (Exception ex) {
                VenueLog.INSTANCE.log(this.logTag, "Exception in visit VenueManagementWorkManager " + ex.getMessage());

            }
        } else {
            result = true;
        }
        VenueLog.INSTANCE.log(this.logTag, "VenueManagementWorkManager result " + result);
        if (result) {
            VenueManagementUtility.Companion.getInstance().cancelAlarm(context);
            // setPackage limits delivery of the update broadcast to receivers inside this app's
            // own package.
            Intent intent = new Intent("com.pelvatix.mips.services.VENUE_EVENTS_UPDATED");
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
            // Reports the profile version stored in preferences as text, or "0" if none was saved.
            AnalyticsLogger.INSTANCE.logEvent(context, VenueConstants.syncSuccessEvent(), VenueConstants.syncSuccessParam(), String.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getInt(VenueConstants.profileVersionKey(), 0)));

            ListenableWorker.Result success = ListenableWorker.Result.success();
            Intrinsics.checkNotNullExpressionValue(success, "success(...)");
            return success;
        }
        // Runs not flagged "isAlarmTask" (default false) return retry, and each retry raises the
        // attempt count checked at the top until it reaches 3 and the alarm path takes over.
        if (!getInputData().getBoolean("isAlarmTask", false)) {
            return ListenableWorker.Result.retry();
        } else {
            // The counter is only read and reset here. At 0, 1 or 2 the alarm is rescheduled; at 3
            // or more it is reset to 0 and the alarm cancelled.
            int count = sharedPreferences.getInt(VenueConstants.alarmRetryCountKey(), 0);
            if (count > 2) {
                // commit() writes synchronously, so the reset is stored before the alarm is
                // cancelled and the worker returns.
                sharedPreferences.edit().putInt(VenueConstants.alarmRetryCountKey(), 0).commit();
                VenueLog.INSTANCE.log(this.logTag, "Shut down AlarmManager as number of tries exceeded " + count);
                VenueManagementUtility.Companion.getInstance().cancelAlarm(context);
            } else {
                VenueLog.INSTANCE.log(this.logTag, "AlarmManager  work reschedule again");
                VenueManagementUtility.Companion.getInstance().rescheduleAlarm(context, true);
            }
            // Both alarm branches end the work as failed, so WorkManager does not retry on its own
            // and any further attempt comes from the alarm.
            ListenableWorker.Result failure = ListenableWorker.Result.failure();
            Intrinsics.checkNotNullExpressionValue(failure, "failure(...)");
            return failure;

        }
    }
}
