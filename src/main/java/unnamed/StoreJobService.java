package unnamed;

import android.app.job.JobParameters;
import android.app.job.JobService;

/**
 * Base of the messaging client's scheduled jobs: runs the store's request for the job's data row
 * on a worker thread; the job is rescheduled when the request was not taken.
 */
public abstract class StoreJobService extends JobService {

    public abstract RequestStore getStore();

    @Override
    public boolean onStartJob(JobParameters params) {
        new Thread(() -> jobFinished(params, !ServiceThread.runJob(this, params.getJobId(), getStore())), "thread-JobService").start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return true;
    }
}
