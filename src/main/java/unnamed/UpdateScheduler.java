/*
 * Process-wide singleton that drives a self-update cycle through WorkManager one-time work. Its
 * persisted settings (schedule type, iteration, update and check times) are read into a Schedule
 * on construction and rewritten as the schedule changes. Event handlers enqueue workers under
 * fixed unique names with KEEP, so an already pending request of the same name stays and the new
 * one is dropped. An interval's timeout worker is queued first; at interval start the manager
 * either waits for charging or queues the self update directly. Power connection cancels the
 * duration work and queues the update. Interval finish and failed updates advance the iteration,
 * while successes reset or switch the schedule.
 */
package unnamed;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.pelvatix.mips.services.selfupdate.workers.IntervalDurationWorker;
import com.pelvatix.mips.services.selfupdate.workers.IntervalTimeoutWorker;
import com.pelvatix.mips.services.selfupdate.workers.PowerConnectedWorker;
import com.pelvatix.mips.services.selfupdate.workers.ScheduleCheckWorker;
import com.pelvatix.mips.services.selfupdate.workers.SelfUpdateWorker;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

public class UpdateScheduler {

    /**
     * Created lazily by getInstance; later calls reuse it and ignore their context argument.
     */
    public static UpdateScheduler instance;

    /**
     * 10 days, that is 864,000,000 ms; an older last attempt skips the schedule check entirely.
     */
    public final long updateWindowMillis =
        TimeUnit.MILLISECONDS.convert(10, TimeUnit.DAYS);
    /**
     * 24 hours, that is 86,400,000 ms, between schedule checks.
     */
    public final long scheduleCheckWindowMillis =
        TimeUnit.MILLISECONDS.convert(24, TimeUnit.HOURS);

    public final Context context;
    public final WorkManager workManager;

    public Schedule schedule;

    /**
     * synchronized so concurrent first calls still create only one instance.
     */
    public static synchronized UpdateScheduler getInstance(Context context) {
        if (instance == null) {
            instance = new UpdateScheduler(context);
        }
        return instance;
    }

    public UpdateScheduler(Context context) {
        // The application context is kept so the long-lived singleton does not hold a
        // shorter-lived caller context.
        this.context = context.getApplicationContext();
        workManager = WorkManager.getInstance(this.context);
        initSchedule();
    }

    public final void initSchedule() {
        int scheduleType = SettingsStore.getInt2("schedule_type", context);
        // A stored -1 is taken as unset: type 0 is written back so later reads agree.
        if (scheduleType == -1) {
            SettingsStore.putInt("schedule_type", 0, context);
            scheduleType = 0;
        }
        // Clamps a negative stored iteration to 0, for example -1 becomes 0.
        int scheduleIteration = Math.max(
            SettingsStore.getInt2("schedule_iteration", context),
            0
        );
        // Any type other than 0 builds the day-based schedule.
        schedule = (scheduleType == 0)
            ? new OutOfBoxSchedule(scheduleIteration)
            : new DayModSchedule(context, scheduleIteration);
        Logger3.log("Schedule initialized: scheduleType = " + scheduleType + ", iteration = " + scheduleIteration);
    }

    public final void switchToIntervalSchedule() {
        // Both settings must be written before initSchedule, which reads them back.
        SettingsStore.putInt("schedule_type", 1, context);
        SettingsStore.putInt("schedule_iteration", 0, context);
        initSchedule();
    }

    public final void recordSchedulerType(String workName) {
        EventLogger.logEvent(
            context,
            "BYOD_scheduler_type",
            workName + ":" + describeScheduleType(schedule.getType())
        );
    }

    public final String describeScheduleType(int scheduleType) {
        // type 0 is the out-of-box schedule, every other type the day-based one
        if (scheduleType == 0) {
            return "OUT_OF_BOX";
        }
        return "DAY_MOD";
    }

    public void onBootCompleted() {
        Logger3.log("handleBootCompleted");
        enqueueScheduleCheckWorker();
    }

    public void onPhoneStateChanged() {
        Logger3.log("handlePhoneStateChanged");
        enqueueScheduleCheckWorker();
    }

    public void onUpdateDone(boolean success) {
        Logger3.log("handleUpdateDone: success = " + success);
        // The outcome is stored whether or not the update succeeded.
        SettingsStore.putBoolean("last_update_attempt_succeeded", success, context);
        if (success) {
            SettingsStore.putLong(
                "last_successful_update_time",
                System.currentTimeMillis(),
                context
            );
            if (UpdateFlags.deleteApksAfterUpdate) {
                Logger3.log("Deleting all APKs");
                FileCleaner.deleteApks(context);
            }
            // The first success moves from the out-of-box schedule to the interval schedule at
            // iteration 0; later successes reset. The timeout worker then reads the new schedule's
            // interval.
            if (schedule.getType() == 0) {
                switchToIntervalSchedule();
            } else {
                resetSchedule();
            }
            scheduleTimeoutWorker();
        } else {
            // scheduleNextIteration also queues the next timeout worker.
            scheduleNextIteration();
        }
    }

    public void onIntervalStart() {
        ScheduleInterval state = schedule.getInterval();
        Logger3.log("handleIntervalStart: requiresCharging = " + state.requiresCharging);
        if (state.requiresCharging) {
            ScheduleInterval.Period windowTime = state.chargingWindow;
            // An amount of 0 means no duration worker, so only a power connection moves the
            // interval on.
            if (windowTime.amount != 0) {
                Logger3.log("Scheduling IntervalDurationWorker in " + windowTime.amount + " " + windowTime.unit);
                OneTimeWorkRequest request =
                    (OneTimeWorkRequest) ((OneTimeWorkRequest.Builder) new OneTimeWorkRequest.Builder(IntervalDurationWorker.class)
                        .setInitialDelay(windowTime.amount, windowTime.unit))
                        .build();
                recordSchedulerType("duration_work");
                workManager.enqueueUniqueWork("duration_work", ExistingWorkPolicy.KEEP, request);
            }
            Logger3.log("Scheduling PowerConnectedWorker");
            // The power worker is held back by WorkManager until the device is charging.
            Constraints constraints = new Constraints.Builder().setRequiresCharging(true).build();
            OneTimeWorkRequest request =
                (OneTimeWorkRequest) ((OneTimeWorkRequest.Builder) new OneTimeWorkRequest.Builder(PowerConnectedWorker.class)
                    .setConstraints(constraints))
                    .build();
            recordSchedulerType("power_work");
            workManager.enqueueUniqueWork("power_work", ExistingWorkPolicy.KEEP, request);
        } else {
            // A null period queues the self update with no initial delay.
            enqueueSelfUpdateWorker(null);
        }
    }

    public void onIntervalFinish() {
        Logger3.log("handleIntervalFinish");
        // Only power_work is cancelled here before advancing.
        workManager.cancelUniqueWork("power_work");
        scheduleNextIteration();
    }

    public void onPowerConnected() {
        Logger3.log("handlePowerConnected");
        // Once power is connected, the pending duration worker is dropped so only the charging
        // path continues.
        workManager.cancelUniqueWork("duration_work");
        enqueueSelfUpdateWorker(schedule.getInterval().updateDelay);
    }

    public void resetSchedule() {
        Logger3.log("Resetting schedule");
        schedule.reset(context);
        // The iteration is read after reset so the stored value matches the schedule.
        SettingsStore.putInt("schedule_iteration", schedule.getIteration(), context);
    }

    public void scheduleNextIteration() {
        Logger3.log("Scheduling next iteration");
        // Advances before persisting and before scheduleTimeoutWorker reads the interval, so the
        // timeout uses the new iteration's interval.
        schedule.advance();
        SettingsStore.putInt("schedule_iteration", schedule.getIteration(), context);
        scheduleTimeoutWorker();
    }

    public final void enqueueScheduleCheckWorker() {
        Logger3.log("enqueueScheduleCheckWorker: now = " + System.currentTimeMillis());
        long lastUpdateTime = SettingsStore.getLong2(
            "last_update_attempt_time",
            context
        );
        // A missing time or one more than 10 days old goes straight to the timeout worker; for
        // example, 11 days is 950,400,000 ms, which exceeds 864,000,000.
        if (lastUpdateTime == -1L
            || System.currentTimeMillis() - lastUpdateTime > updateWindowMillis
        ) {
            Logger3.log("enqueueScheduleCheckWorker: lastUpdateTime=" + lastUpdateTime);
            scheduleTimeoutWorker();
            return;
        }
        long lastScheduleCheckTime = SettingsStore.getLong2(
            "last_schedule_check_time",
            context
        );
        // A schedule check runs when forced, never recorded, or more than 24 hours old; for
        // example, 30 hours is 108,000,000 ms, above 86,400,000.
        if (UpdateFlags.forceScheduleCheck
            || lastScheduleCheckTime == -1L
            || System.currentTimeMillis() - lastScheduleCheckTime > scheduleCheckWindowMillis
        ) {
            Logger3.log("enqueueScheduleCheckWorker: check, lastScheduleCheckTime=" + lastScheduleCheckTime);
            OneTimeWorkRequest request =
                (OneTimeWorkRequest) new OneTimeWorkRequest.Builder(ScheduleCheckWorker.class)
                    .build();
            recordSchedulerType("schedule_work");
            workManager.enqueueUniqueWork("schedule_work", ExistingWorkPolicy.KEEP, request);
        } else {
            Logger3.log("enqueueScheduleCheckWorker: skip, lastScheduleCheckTime=" + lastScheduleCheckTime);
        }
    }

    public void scheduleTimeoutWorker() {
        long timeoutDuration = schedule.getInterval().timeout.amount;
        TimeUnit timeoutUnit = schedule.getInterval().timeout.unit;

        WorkRequest.Builder workRequestBuilder =
            new OneTimeWorkRequest.Builder(IntervalTimeoutWorker.class);

        // Only type 1 converts the delay to milliseconds and logs the due date; the conversion
        // drops any sub-millisecond part, so 1,500 microseconds becomes 1 ms.
        if (schedule.getType() == 1) {
            long durationMillis =
                TimeUnit.MILLISECONDS.convert(timeoutDuration, timeoutUnit);
            Logger3.log(
                "Scheduling IntervalTimeoutWorker in " + timeoutDuration + " " + timeoutUnit +
                    ", adjusted to " + DurationFormatter.format(durationMillis)
            );
            Logger3.log(" Scheduled date : " +
                CarrierSimHelper.formatTimestamp(
                    System.currentTimeMillis() + durationMillis
                )
            );
            workRequestBuilder.setInitialDelay(Duration.ofMillis(durationMillis));
        } else {
            Logger3.log("Scheduling IntervalTimeoutWorker in " + timeoutDuration + " " + timeoutUnit);
            workRequestBuilder.setInitialDelay(timeoutDuration, timeoutUnit);
        }

        OneTimeWorkRequest request = (OneTimeWorkRequest) workRequestBuilder.build();
        recordSchedulerType("timeout_work");
        // With KEEP, a timeout_work still pending keeps its original delay and this request is
        // dropped.
        workManager.enqueueUniqueWork("timeout_work", ExistingWorkPolicy.KEEP, request);
    }

    public final void enqueueSelfUpdateWorker(ScheduleInterval.Period eligibilityPeriod) {
        WorkRequest.Builder workRequestBuilder =
            new OneTimeWorkRequest.Builder(SelfUpdateWorker.class);
        String logSuffix = "";
        // A null period leaves the worker with no initial delay and an empty log suffix.
        if (eligibilityPeriod != null) {
            workRequestBuilder.setInitialDelay(eligibilityPeriod.amount, eligibilityPeriod.unit);
            logSuffix = "" + eligibilityPeriod.amount + " " + eligibilityPeriod.unit;
        }
        Logger3.log("Enqueuing SelfUpdateWorker" + logSuffix);
        recordSchedulerType("self_update_work");
        workManager.enqueueUniqueWork(
            "self_update_work",
            ExistingWorkPolicy.KEEP,
            (OneTimeWorkRequest) workRequestBuilder.build()
        );
    }

}
