/*
 * Runs as a coroutine work request that validates the stored account and decides whether the
 * concession check should continue through WorkManager retries or through the alarm manager. It
 * first caps attempts, then treats a non-empty pending-request list as done and cancels the alarm,
 * and otherwise calls the account database's validation. A true validation result ends in success;
 * a false result or an exception either reschedules or cancels the alarm when the input flag
 * "isAlarmTask" is set, or asks WorkManager to retry when it is not. A retry count kept in default
 * shared preferences bounds the alarm path.
 */
package com.pelvatix.mips.services.account.worker;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;
import androidx.work.CoroutineWorker;
import androidx.work.Data;
import androidx.work.WorkerParameters;

import java.util.List;

import unnamed.AppLogger;
import unnamed.ConcessionAlarmManager;
import unnamed.ConcessionResources;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;

import com.pelvatix.mips.services.account.database.AccountDatabase;

public final class AccountValidationWorker extends CoroutineWorker {

    /**
     * Held from construction and used for both the preferences lookup and every database and alarm
     * call.
     */
    public Context appContext;

    public AccountValidationWorker(Context appContext, WorkerParameters workerParameters) {
        super(appContext, workerParameters);
        Intrinsics.checkParameterIsNotNull(appContext, "appContext");
        Intrinsics.checkParameterIsNotNull(workerParameters, "params");
        this.appContext = appContext;
    }

    @Override
    public Object doWork(Continuation continuation) {

        AppLogger.Companion appLogger = AppLogger.instance;
        appLogger.log("AccountValidationWorker invoked " + this.getRunAttemptCount());
        Context context = this.appContext;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Result result;
        // Run attempts count from 0, so attempts 0, 1 and 2 carry on; from the fourth run (count
        // 3) the work hands over to an alarm and returns failure so WorkManager stops retrying.
        if (this.getRunAttemptCount() > 2) {
            appLogger.log("Too many attempt try to schedule with AlarmManager ");
            ConcessionAlarmManager alarmManager = ConcessionAlarmManager.instance;
            alarmManager.scheduleAlarm(context, true);
            result = Result.failure();
            Intrinsics.checkExpressionValueIsNotNull(result, "failure(...)");
            return result;
        }

        AccountDatabase.Companion accountDatabase = AccountDatabase.instance;
        List requests = accountDatabase.getPendingRequests(context);
        Intrinsics.checkNotNull(requests);
        // A non-empty pending list ends the work as a success and cancels the alarm, without
        // validating the account.
        if (!requests.isEmpty()) {
            appLogger.log("AccountValidationWorker No pending request disable boot alarm");
            ConcessionAlarmManager alarmManager = ConcessionAlarmManager.instance;
            alarmManager.cancelAlarm(context);
            result = Result.success();
            Intrinsics.checkExpressionValueIsNotNull(result, "success(...)");
            return result;
        }

        boolean success;
        boolean callComplete;
        try {
            // Validation uses the account id read from the same database; any exception is logged
            // and counts as a failed validation.
            success = accountDatabase.validateAccount(context, accountDatabase.getAccountId(context));
            callComplete = true;
        } catch (Exception ex) {
            AppLogger.Companion appLogger1 = AppLogger.instance;
            appLogger1.log("Exception in check AccountValidationWorker " + ex.getMessage());
            success = false;
            callComplete = false;
        }

        // The non-short-circuit AND is true only when the call finished without an exception and
        // returned true.
        boolean changeDetected = success & callComplete;
        appLogger.log("AccountValidationWorker result  " + changeDetected);
        Data workerData = this.getInputData();
        // Work enqueued without this flag reads false and takes the WorkManager retry path at the
        // end.
        boolean isAlarmTask = workerData.getBoolean("isAlarmTask", false);

        if (changeDetected) {
            appLogger.log("AccountValidationWorker No pending request disable boot alarm");
            result = Result.success();
            Intrinsics.checkExpressionValueIsNotNull(result, "success(...)");
            return result;
        }

        // The alarm path always returns failure, so the next attempt comes from the alarm manager
        // rather than from WorkManager.
        if (isAlarmTask) {
            int retryCount = sharedPreferences
                    .getInt(appContext.getString(ConcessionResources.mvs_concession_alarm_retry_count), 0);
            // For example, a stored count of 3 is reset to 0 and the alarm is cancelled, while a
            // count of 0 to 2 schedules the alarm again; the count is only read and reset here.
            if (retryCount > 2) {
                appLogger.log("AccountValidationWorker retry count " + retryCount);
                sharedPreferences.edit()
                        .putInt(context.getString(ConcessionResources.mvs_concession_alarm_retry_count), 0)
                        .apply();

                appLogger.log("Shut down AlarmManager as no of try's exceeded  " + retryCount);
                ConcessionAlarmManager alarmManager2 = ConcessionAlarmManager.instance;
                alarmManager2.cancelAlarm(context);

            } else {
                appLogger.log("AlarmManager  work reschedule again");
                ConcessionAlarmManager alarmManager = ConcessionAlarmManager.instance;
                alarmManager.scheduleAlarm(context, true);
            }
            result = Result.failure();
            Intrinsics.checkExpressionValueIsNotNull(result, "failure(...)");
            return result;
        }

        // Retry lets WorkManager run the work again, which the attempt cap at the top ends after
        // the third attempt.
        result = Result.retry();
        Intrinsics.checkExpressionValueIsNotNull(result, "retry(...)");
        return result;

    }

}
