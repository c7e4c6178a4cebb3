package unnamed;

import android.content.Context;

import com.ixtanex.messaging.persistence.db.AppDatabase;

/**
 * Runs the work of a stored job (with its data row id) and reports the outcome: onJobDone with
 * whether the job is to be rescheduled.
 */
public abstract class JobCallbackBase {
    public final String name;

    public JobCallbackBase(String name) {
        this.name = name;
    }

    public abstract boolean runWork(long dataId);

    public abstract void onJobDone(Job job, boolean reschedule);

    public abstract void onJobStopped(boolean reschedule);

    public void start(Context context, int jobId) {
        Job job = AppDatabase.getInstance(context).getJobDao().getItemAt(jobId);
        boolean done = runWork(job != null ? job.getDataId() : 0L);
        ServiceThread.finishJob(context, job, done);
        onJobDone(job, !done);
    }
}
