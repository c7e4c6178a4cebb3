package unnamed;

import android.content.Context;

import com.pelvatix.mips.services.selfupdate.workers.IntervalDurationWorker;
import com.pelvatix.mips.services.selfupdate.workers.IntervalTimeoutWorker;
import com.pelvatix.mips.services.selfupdate.workers.PowerConnectedWorker;
import com.pelvatix.mips.services.selfupdate.workers.ScheduleCheckWorker;
import com.pelvatix.mips.services.selfupdate.workers.SelfUpdateWorker;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

public class UpdateScheduler {

    public static UpdateScheduler instance;

    public final long updateWindowMillis =
        TimeUnit.MILLISECONDS.convert(10, TimeUnit.DAYS);
    public final long scheduleCheckWindowMillis =
        TimeUnit.MILLISECONDS.convert(24, TimeUnit.HOURS);

    public final Context context;
    public final f10 workManager;

    public Schedule schedule;

    public static synchronized UpdateScheduler getInstance(Context context) {
        if (instance == null) {
            instance = new UpdateScheduler(context);
        }
        return instance;
    }

    public UpdateScheduler(Context context) {
        this.context = context.getApplicationContext();
        workManager = f10.j(this.context);
        initSchedule();
    }

    public final void initSchedule() {
        int scheduleType = SettingsStore.getInt2("schedule_type", context);
        if (scheduleType == -1) {
            SettingsStore.putInt("schedule_type", 0, context);
            scheduleType = 0;
        }
        int scheduleIteration = Math.max(
            SettingsStore.getInt2("schedule_iteration", context),
            0
        );
        schedule = (scheduleType == 0)
            ? new OutOfBoxSchedule(scheduleIteration)
            : new DayModSchedule(context, scheduleIteration);
        Logger3.log("Schedule initialized: scheduleType = " + scheduleType + ", iteration = " + scheduleIteration);
    }

    public final void switchToIntervalSchedule() {
        SettingsStore.putInt("schedule_type", 1, context);
        SettingsStore.putInt("schedule_iteration", 0, context);
        initSchedule();
    }

    public final void recordSchedulerType(String workName) {
        Diagnostics.record(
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
            if (schedule.getType() == 0) {
                switchToIntervalSchedule();
            } else {
                resetSchedule();
            }
            scheduleTimeoutWorker();
        } else {
            scheduleNextIteration();
        }
    }

    public void onIntervalStart() {
        ScheduleInterval state = schedule.getInterval();
        Logger3.log("handleIntervalStart: requiresCharging = " + state.requiresCharging);
        if (state.requiresCharging) {
            ScheduleInterval.Period windowTime = state.chargingWindow;
            if (windowTime.amount != 0) {
                Logger3.log("Scheduling IntervalDurationWorker in " + windowTime.amount + " " + windowTime.unit);
                FB request =
                    (FB) ((FB.a) new FB.a(IntervalDurationWorker.class)
                        .k(windowTime.amount, windowTime.unit))
                        .a();
                recordSchedulerType("duration_work");
                workManager.h("duration_work", mk.KEEP, request);
            }
            Logger3.log("Scheduling PowerConnectedWorker");
            Vb constraints = new Vb.a().b(true).a();
            FB request =
                (FB) ((FB.a) new FB.a(PowerConnectedWorker.class)
                    .h(constraints))
                    .a();
            recordSchedulerType("power_work");
            workManager.h("power_work", mk.KEEP, request);
        } else {
            enqueueSelfUpdateWorker(null);
        }
    }

    public void onIntervalFinish() {
        Logger3.log("handleIntervalFinish");
        workManager.e("power_work");
        scheduleNextIteration();
    }

    public void onPowerConnected() {
        Logger3.log("handlePowerConnected");
        workManager.e("duration_work");
        enqueueSelfUpdateWorker(schedule.getInterval().updateDelay);
    }

    public void resetSchedule() {
        Logger3.log("Resetting schedule");
        schedule.reset(context);
        SettingsStore.putInt("schedule_iteration", schedule.getIteration(), context);
    }

    public void scheduleNextIteration() {
        Logger3.log("Scheduling next iteration");
        schedule.advance();
        SettingsStore.putInt("schedule_iteration", schedule.getIteration(), context);
        scheduleTimeoutWorker();
    }

    public final void enqueueScheduleCheckWorker() {
        Logger3.log("enqueueScheduleCheckWorker: now = " + System.currentTimeMillis());
        long lastUpdateTime = SettingsStore.getLong(
            "last_update_attempt_time",
            context
        );
        if (lastUpdateTime == -1L
            || System.currentTimeMillis() - lastUpdateTime > updateWindowMillis
        ) {
            Logger3.log("enqueueScheduleCheckWorker: lastUpdateTime=" + lastUpdateTime);
            scheduleTimeoutWorker();
            return;
        }
        long lastScheduleCheckTime = SettingsStore.getLong(
            "last_schedule_check_time",
            context
        );
        if (UpdateFlags.forceScheduleCheck
            || lastScheduleCheckTime == -1L
            || System.currentTimeMillis() - lastScheduleCheckTime > scheduleCheckWindowMillis
        ) {
            Logger3.log("enqueueScheduleCheckWorker: check, lastScheduleCheckTime=" + lastScheduleCheckTime);
            FB request =
                (FB) new FB.a(ScheduleCheckWorker.class)
                    .a();
            recordSchedulerType("schedule_work");
            workManager.h("schedule_work", mk.KEEP, request);
        } else {
            Logger3.log("enqueueScheduleCheckWorker: skip, lastScheduleCheckTime=" + lastScheduleCheckTime);
        }
    }

    public void scheduleTimeoutWorker() {
        long timeoutDuration = schedule.getInterval().timeout.amount;
        TimeUnit timeoutUnit = schedule.getInterval().timeout.unit;

        t10.a workRequestBuilder =
            new FB.a(IntervalTimeoutWorker.class);

        if (schedule.getType() == 1) {
            long durationMillis =
                TimeUnit.MILLISECONDS.convert(timeoutDuration, timeoutUnit);
            Logger3.log(
                "Scheduling IntervalTimeoutWorker in " + timeoutDuration + " " + timeoutUnit +
                    ", adjusted to " + DurationFormatter.format(durationMillis)
            );
            Logger3.log(" Scheduled date : " +
                SimHelper.formatTimestamp(
                    System.currentTimeMillis() + durationMillis
                )
            );
            workRequestBuilder.l(Duration.ofMillis(durationMillis));
        } else {
            Logger3.log("Scheduling IntervalTimeoutWorker in " + timeoutDuration + " " + timeoutUnit);
            workRequestBuilder.k(timeoutDuration, timeoutUnit);
        }

        FB request = (FB) workRequestBuilder.a();
        recordSchedulerType("timeout_work");
        workManager.h("timeout_work", mk.KEEP, request);
    }

    public final void enqueueSelfUpdateWorker(ScheduleInterval.Period eligibilityPeriod) {
        t10.a workRequestBuilder =
            new FB.a(SelfUpdateWorker.class);
        String logSuffix = "";
        if (eligibilityPeriod != null) {
            workRequestBuilder.k(eligibilityPeriod.amount, eligibilityPeriod.unit);
            logSuffix = "" + eligibilityPeriod.amount + " " + eligibilityPeriod.unit;
        }
        Logger3.log("Enqueuing SelfUpdateWorker" + logSuffix);
        recordSchedulerType("self_update_work");
        workManager.h(
            "self_update_work",
            mk.KEEP,
            (FB) workRequestBuilder.a()
        );
    }

}
