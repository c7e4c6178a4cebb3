package unnamed;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

/**
 * The system JobScheduler as the messaging client uses it.
 */
public abstract class JobSchedulerHelper {

    private static JobScheduler scheduler(Context context) {
        return (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    public static boolean schedule(Context context, JobInfo info) {
        return scheduler(context).schedule(info) == JobScheduler.RESULT_SUCCESS;
    }

    public static JobInfo findJobInfo(Context context, int jobId) {
        return scheduler(context).getPendingJob(jobId);
    }

    public static boolean hasPendingJob(Context context, int jobId) {
        return findJobInfo(context, jobId) != null;
    }

    /** A stored job is handed to the system again when the system no longer holds it. */
    public static boolean needsReschedule(Context context, int jobId) {
        return !hasPendingJob(context, jobId);
    }
}
