/*
 * Base JobService that runs each started job off the calling thread. onStartJob starts a new
 * thread with a JobRunnable. That runnable builds a JobCallbackBase whose runWork delegates to the
 * subclass's abstract runWork. Its done and stopped callbacks both report back through jobFinished
 * with the same JobParameters.
 */
package unnamed;

import android.app.job.JobParameters;
import android.app.job.JobService;

public abstract class ScheduledJobService2 extends JobService {
    /**
     * Returning true tells the platform that the job keeps running after this method returns, so
     * jobFinished must be called later; the callbacks in JobRunnable do that.
     */
    public boolean onStartJob(JobParameters jobParameters) {FcmLogger.debugMessage("ScheduledService","onStartJob: jobId = " + jobParameters.getJobId());new Thread(new JobRunnable(jobParameters)).start();return true;
    }

    public abstract boolean runWork(long j);

    public boolean onStopJob(JobParameters jobParameters) {FcmLogger.debugMessage("ScheduledService","onStopJob: jobId = " + jobParameters.getJobId());return true;
    }

    public String toString() {return "ScheduledService@" + Integer.toHexString(hashCode());
    }

    public class JobRunnable implements Runnable {
        public final JobParameters jobParameters;

        public JobRunnable(JobParameters jobParameters) {this.jobParameters = jobParameters;
        }

        /**
         * The anonymous callback captures jobParameters, so each thread reports completion for its
         * own job.
         */
        public void run() {new JobCallbackBase("JobService") {
                public boolean runWork(long j) {return ScheduledJobService2.this.runWork(j);
                }

                public void onJobDone(Job jobHandle, boolean z) {ScheduledJobService2.this.jobFinished(jobParameters, z);
                }

                public void onJobStopped(boolean z) {ScheduledJobService2.this.jobFinished(jobParameters, z);
                }
            }.start(ScheduledJobService2.this, jobParameters.getJobId());
        }
    }
}
