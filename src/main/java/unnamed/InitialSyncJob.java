package unnamed;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import com.zaltavo.verizon.loginclient.ScheduledJobService;

/** The first 5G-experience plan check of all subscriptions after the feature was turned on (ALARM_5G_INIT). */
public class InitialSyncJob {
    public final Context context;

    public InitialSyncJob(Context context) {
        this.context = context;
    }

    /** Schedules the check to run at once; with replace false a pending one stays as it is. */
    public boolean schedule(boolean replace) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        int jobId = JobIdBase.PLAN_INIT.getValue();
        if (scheduler == null || (!replace && scheduler.getPendingJob(jobId) != null)) {
            return false;
        }
        JobInfo job = new JobInfo.Builder(jobId, new ComponentName(context, ScheduledJobService.class))
                .setExtras(FiveGExperienceTask.createBundle(Config.EntryPoint.ALARM_5G_INIT))
                .setMinimumLatency(0)
                .setPersisted(false)
                .build();
        return scheduler.schedule(job) == JobScheduler.RESULT_SUCCESS;
    }
}
