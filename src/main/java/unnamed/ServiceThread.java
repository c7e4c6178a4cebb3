package unnamed;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.ixtanex.messaging.persistence.db.AppDatabase;

/**
 * Base of the messaging client's instant services: each start ("job_id" extra) runs waitFor with
 * the job's data row id on the service's worker thread.
 */
public abstract class ServiceThread extends IntentService {

    public ServiceThread(String name) {
        super(name);
    }

    public abstract boolean waitFor(long dataId);

    @Override
    public void onHandleIntent(Intent intent) {
        int jobId = intent != null ? intent.getIntExtra("job_id", -1) : -1;
        Job job = AppDatabase.getInstance(this).getJobDao().getItemAt(jobId);
        boolean done = waitFor(job != null ? job.getDataId() : 0L);
        finishJob(this, job, done);
    }

    /** Runs a store for the stored job with this id; the job row goes once its request was taken. */
    public static boolean runJob(Context context, int jobId, RequestStore store) {
        Job job = AppDatabase.getInstance(context).getJobDao().getItemAt(jobId);
        boolean done = new RequestStore.Waiter(store).await(context, job != null ? job.getDataId() : 0L);
        finishJob(context, job, done);
        return done;
    }

    static void finishJob(Context context, Job job, boolean done) {
        FcmLogger.debugMessage("ServiceThread", "jobId = " + (job != null ? job.getJobId() : -1) + " done = " + done);
        if (job != null && done) {
            AppDatabase.getInstance(context).getJobDao().removeItem(job);
        }
    }
}
