/*
 * Schedules one one-off JobScheduler job per type and id, running ScheduledJobService seven days
 * out for Refresh or five minutes out for ErrorRetry. schedule() records the target time through
 * FiveGExperiencePlanManager before optionally enqueuing the job. reschedule() reads that stored
 * time back and enqueues the remaining delay, so schedule() must have saved a time first. Both
 * read the clock from TrustedTimeClient, and the job carries extras flagging its type.
 */
package unnamed;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import com.zaltavo.verizon.loginclient.ScheduledJobService;
import com.zaltavo.verizon.loginclient.util.LcAppLogger;

import java.util.List;

/**
 * This is the implementation of the scheduling logic used to schedule a job.
 */
public class JobScheduling implements Scheduler {
    public final Context context;
    public final JobType type;
    public final Integer id;
    public final JobScheduler jobScheduler;
    public final int networkType;

    /**
     * Job type.
     */
    public enum JobType {
        ErrorRetry,
        Refresh
    }

    /**
     * Class constructor.
     * @param context Context
     * @param type JobType
     * @param id Integer
     */
    public JobScheduling(final Context context, final JobType type, final int id) {
        this.context = context;
        this.type = type;
        this.id = id;

        // The network requirement is read once here and reused for every job this instance builds.
        jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        networkType = NetworkProcessorFactory.getNetworkTypeCode(context);
    }

    private Long getDelayMillis() {
        switch (type) {
            case Refresh:
                // 7 days
                return 604800000L;
            case ErrorRetry:
                // 5 minutes
                return 300000L;
        }

        return null;
    }

    private PersistableBundle buildExtras() {
        // Exactly one of the two flags is true, matching the type.
        return FiveGExperienceTask.createBundleWithFlags(DeviceInfo.EntryPoint.ALARM_5G_REFRESH, id, type==JobType.Refresh, type==JobType.ErrorRetry);
    }

    private boolean saveNextTime(final long nextAlarmMillis) {
        switch (type) {
            case Refresh:
                return FiveGExperiencePlanManager.getInstance().recordUnlimitedPlanStart(context, id, nextAlarmMillis);
            case ErrorRetry:
                return FiveGExperiencePlanManager.getInstance().recordFallbackPlanStart(context, id, nextAlarmMillis);
        }

        return false;
    }

    private Long getStoredNextTime() {
        switch (type) {
            case Refresh:
                return FiveGExperiencePlanManager.getInstance().getUnlimitedSinceMillis(context, id);
            case ErrorRetry:
                return FiveGExperiencePlanManager.getInstance().getFallbackSinceMillis(context, id);
        }

        return null;
    }

    private boolean scheduleJob(long nextAlarmDelayMillis) {
        // A negative delay builds no job; reschedule() clamps its delay so this case is not
        // reached from there.
        if (nextAlarmDelayMillis < 0) {
            return false;
        }
        // Create JobInfo object using JobInfo.Builder
        ComponentName componentName = new ComponentName(context, ScheduledJobService.class);
        JobInfo.Builder builder = new JobInfo.Builder(getJobId(), componentName);

        builder.setRequiresCharging(false);
        builder.setRequiresDeviceIdle(false);

        builder.setMinimumLatency(nextAlarmDelayMillis);
        // Because the job is not persisted, it does not survive a reboot. reschedule() can enqueue
        // it again from the stored time.
        builder.setPersisted(false);

        // With NETWORK_TYPE_NONE the builder keeps its default, so no network constraint is added.
        if (networkType != JobInfo.NETWORK_TYPE_NONE) {
            builder.setRequiredNetworkType(networkType);
        }

        builder.setExtras(buildExtras());

        JobInfo jobInfo = builder.build();

        // If schedule() throws, the code stays -1, which differs from RESULT_SUCCESS and is
        // reported as a failure.
        int initialResultCode = -1;
        try {
            initialResultCode = jobScheduler.schedule(jobInfo);
        } catch (RuntimeException ignore) {
            // No action
        }
        if (initialResultCode != JobScheduler.RESULT_SUCCESS) {
            LcAppLogger.error("Result Code: " + ErrorResult.ErrorType.enqueue_failure.getCode());
            return false;
        }

        return true;
    }

    @Override
    public void cancel() {
        int jobId = getJobId();

        // Cancels only when a pending job with this id exists.
        if (isScheduled()) {
            jobScheduler.cancel(jobId);
        }
    }

    @Override
    public boolean isScheduled() {
        int jobId = getJobId();
        List<JobInfo> pendingJobs = jobScheduler.getAllPendingJobs();

        // Scans every pending job linearly, comparing ids.
        for (JobInfo jobInfo : pendingJobs) {
            if (jobInfo.getId() == jobId) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean schedule(boolean scheduleJob) {
        final long now = TrustedTimeClient.getInstance(context).now();

        Long offsetMillis = getDelayMillis();

        if (offsetMillis == null) {
            Log2.warn("", "setAlarm - next alarm offset null.  not setting alarm");
            return false;
        }

        // The time is saved before enqueuing, so a stored time exists even when scheduleJob is
        // false or enqueuing fails. For example, ErrorRetry at time T stores T + 300000 and asks
        // for a 300000 ms latency.
        if (!saveNextTime(now + offsetMillis)) {
            Log2.error("", "setAlarm - data set failed.  Not setting/updating alarm type." );
            return false;
        }

        if (scheduleJob) {
            return scheduleJob(offsetMillis);
        }

        return true;
    }

    @Override
    public boolean hasStoredTime() {
        return getStoredNextTime() != null;
    }

    @Override
    public boolean reschedule() {
        Long nextAlarmMillis = null;
        final long now = TrustedTimeClient.getInstance(context).now();

        // start schedule a new alarm
        nextAlarmMillis = getStoredNextTime();

        if (nextAlarmMillis == null) {
            return false;
        }

        // A stored time in the past is clamped to now, giving a delay of 0. A time 60000 ms ahead
        // gives a 60000 ms latency.
        if (nextAlarmMillis < now) {
            nextAlarmMillis = now;
        }

        return scheduleJob(nextAlarmMillis - now);
    }

    public final int getJobId() {
        // Ids with the same remainder mod 100 share one job id, so 7 and 107 both give base + 7. A
        // negative id gives a negative remainder.
        return JobIdBase.PLAN_REFRESH.getValue() + id%100;
    }
}
