/*
 * WorkManager worker that runs pending feature checks and decides how failures get retried. Two
 * default-preference flags say which checks are requested: fourG, using the lowercased device make
 * and the model, and dmat, using the IMSI, both run by the FeatureCheckManager singleton. A check
 * that is not requested counts as passed, and one that throws counts as failed. If everything
 * passes, the alarm is disabled. Otherwise, ordinary runs use WorkManager retry, while runs marked
 * isAlarmTask keep their own counter and use the alarm. After more than two WorkManager attempts,
 * the worker hands off to the alarm and fails.
 */
package com.pelvatix.mips.services.featurecheck;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;
import androidx.work.CoroutineWorker;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import java.util.Locale;

import unnamed.ConnectivityUtils;
import unnamed.FeatureLog;
import kotlin.jvm.internal.Intrinsics;
import unnamed.R;
import kotlin.coroutines.Continuation;

public final class MVSFeatureCheckWorkManager extends CoroutineWorker {
    /**
     * Used as the log tag for the exception messages below.
     */
    public final String workName = "MVSFeatureCheckWorkManager";
    public Context appContext;

    public MVSFeatureCheckWorkManager(Context appContext, WorkerParameters params) {
        super(appContext, params);
        Intrinsics.checkNotNullParameter(appContext, "appContext");
        Intrinsics.checkNotNullParameter(params, "params");
        this.appContext = appContext;
    }

    @Override
    public Object doWork(Continuation continuation) {
        FeatureLog.log("MVSFeatureCheckWorkManager invoked " + this.getRunAttemptCount());
        Context context = this.appContext;
        // getRunAttemptCount starts at 0 and rises with each retry, so this branch first fires on
        // the fourth run (count 3); it schedules the alarm and returns failure so that WorkManager
        // stops retrying.
        if (this.getRunAttemptCount() > 2) {
            FeatureLog.log("Too many attempt try to schedule with AlarmManager ");
            FeatureCheckManager.scheduleAlarmWithDefaults(FeatureCheckManager.Companion.getInstance(), context, false, 2, null);
            ListenableWorker.Result failure = ListenableWorker.Result.failure();
            Intrinsics.checkNotNullExpressionValue(failure, "failure(...)");
            return failure;
        } else {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.appContext);
            // Both flags default to false, so with nothing requested both results stay true and
            // the run ends in success, disabling the alarm.
            boolean fourGRequested = preferences.getBoolean(this.appContext.getString(R.string.mvs_feature_fourg_check_request), false);
            boolean dmatRequested = preferences.getBoolean(this.appContext.getString(R.string.mvs_feature_dmat_check_request), false);
            boolean fourGResult = true;
            boolean dmatResult = true;
            if (fourGRequested) {
                try {
                    String make = ConnectivityUtils.getDeviceMake();
                    // A null make or model becomes an empty string, so toLowerCase and checkFourG
                    // always get a non-null value.
                    if (make == null) {
                        make = "";
                    }

                    String model = ConnectivityUtils.getDeviceModel();
                    if (model == null) {
                        model = "";
                    }

                    FeatureCheckManager manager = FeatureCheckManager.Companion.getInstance();
                    // Locale.ROOT keeps the lowercasing independent of the device language, for
                    // example avoiding the Turkish dotless i.
                    String lowerMake = make.toLowerCase(Locale.ROOT);
                    Intrinsics.checkNotNullExpressionValue(lowerMake, "toLowerCase(...)");
                    fourGResult = manager.checkFourG(lowerMake, model, this.appContext);
                } catch (Exception fourGException) {
                    String caughtFourG = fourGException.getMessage();
                    FeatureLog.Companion.logWithTag(this.workName, "Exception in fourG check MVSFeatureCheckWorkManager " + caughtFourG);
                    // Any exception marks fourG as failed instead of crashing the worker, which
                    // sends the run down the retry branch below.
                    fourGResult = false;
                }
            }

            if (dmatRequested) {
                try {
                    String imsi = ConnectivityUtils.getImsi(context);
                    FeatureCheckManager manager = FeatureCheckManager.Companion.getInstance();
                    // A null IMSI throws here, and the catch below turns that into a failed dmat
                    // check.
                    Intrinsics.checkNotNull(imsi);
                    dmatResult = manager.checkDmat(imsi, context);
                } catch (Exception dmatException) {
                    String caughtDmat = dmatException.getMessage();
                    FeatureLog.Companion.logWithTag(this.workName, "Exception in  Dmat check MVSFeatureCheckWorkManager " + caughtDmat);
                    dmatResult = false;
                }
            }

            // Example: fourG requested and returning true, with dmat not requested, leaves
            // dmatResult true, so allPassed is true.
            boolean allPassed = fourGResult && dmatResult;
            FeatureLog.log("MVSFeatureCheckWorkManager result  " + allPassed);
            if (allPassed) {
                FeatureLog.log("MVSFeatureCheckWorkManager No pending request disable boot alarm");
                // Success means no request is pending, so the alarm backup is turned off.
                FeatureCheckManager.Companion.getInstance().disableAlarm(context);
                ListenableWorker.Result success = ListenableWorker.Result.success();
                Intrinsics.checkNotNullExpressionValue(success, "success(...)");
                return success;
            } else {
                // isAlarmTask in the input data marks a run started from the alarm path; runs
                // without it default to false and use WorkManager's own retry.
                boolean isRestart = this.getInputData().getBoolean("isAlarmTask", false);
                if (isRestart) {
                    Context prefContext = this.appContext;
                    int retryCountKey = R.string.mvs_feature_alarm_retry_count;
                    // This method reads the alarm retry count and resets it to 0, but never
                    // increases it.
                    int value = preferences.getInt(prefContext.getString(retryCountKey), 0);
                    // With a stored count of 0, 1 or 2, the alarm is rescheduled; at 3 or more,
                    // the count is reset to 0 and the alarm is disabled, ending alarm retries.
                    if (value > 2) {
                        // commit writes synchronously, so the reset is stored before the alarm is
                        // disabled.
                        preferences.edit().putInt(context.getString(retryCountKey), 0).commit();
                        FeatureLog.Companion.logWithTag(this.workName, "Shut down AlarmManager as no of try's exceeded  " + value);
                        FeatureCheckManager manager = FeatureCheckManager.Companion.getInstance();
                        manager.disableAlarm(context);
                    } else {
                        FeatureLog.log("AlarmManager  work reschedule again");
                        FeatureCheckManager manager = FeatureCheckManager.Companion.getInstance();
                        manager.scheduleAlarm(context, true);
                    }

                    // Alarm runs report failure in both cases, so WorkManager does not also retry
                    // them on top of the alarm.
                    ListenableWorker.Result failure = ListenableWorker.Result.failure();
                    Intrinsics.checkNotNullExpressionValue(failure, "failure(...)");
                    return failure;
                } else {
                    // retry asks WorkManager to rerun after its backoff, raising
                    // getRunAttemptCount toward the limit checked at the top.
                    ListenableWorker.Result retry = ListenableWorker.Result.retry();
                    Intrinsics.checkNotNullExpressionValue(retry, "retry(...)");
                    return retry;
                }
            }
        }
    }
}
