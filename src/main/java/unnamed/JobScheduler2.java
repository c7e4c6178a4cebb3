/*
 * Queues job requests and hands them, one at a time, to Android's JobScheduler or to a started
 * service, keeping a database record of each job's status. Callers reach the single instance
 * through getInstance and call scheduleJob, scheduleJobDefault or restartJobs, each of which puts
 * a JobTask on jobQueue and submits a JobRunner to a single-thread executor. The runner picks a
 * job id, skips blocked ids, and calls scheduleWithId. That method stores or updates the Job row,
 * then either runs the task or leaves it PAUSED until a server token exists. restartJobs puts
 * restartJob at the front, which re-enqueues PAUSED rows and reschedules lost platform jobs.
 */
package unnamed;

import android.app.job.JobInfo;
import android.content.Context;
import android.content.Intent;

import com.ixtanex.messaging.persistence.db.AppDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class JobScheduler2 {
    /**
     * Created lazily by getInstance from the application context and kept for the life of the
     * process.
     */
    public static JobScheduler2 instance;
    public final Context appContext;
    /**
     * Unbounded queue of JobTask objects, filled under this object's lock and emptied only by
     * JobRunner on the executor thread.
     */
    public final LinkedBlockingQueue jobQueue;
    public final AppDatabase database;
    /**
     * One worker thread, so runners never overlap; the first runner drains everything queued, and
     * runners submitted later may find the queue empty and return at once.
     */
    public final ExecutorService executor;
    /**
     * Both shouldPersist and isPersistable return false here, so scheduleWithId writes no row and
     * runs this task straight away, with or without a server token.
     */
    public final JobTask restartJob = new JobTask(JobType.RESTART_ALL, -1) {
                @Override
                public boolean shouldPersist() {
                    return false;
                }

                @Override
                public boolean runJob(Context context, int jobId) {
                    FcmLogger.debugMessage("JobManager", "re-schedule pending jobs");
                    ItemStore jobDao = getDatabase(JobScheduler2.this).getJobDao();
                    for (Job job : (List<Job>) jobDao.getAll()) {
                        // A PAUSED row is deleted and queued again as a new task with a freshly
                        // allocated id; the running JobRunner picks it up because it loops until
                        // the queue is empty.
                        if (job.getStatus() == JobStatus.PAUSED) {
                            jobDao.removeItem(job);
                            JobScheduler2.getInstance(getContext(JobScheduler2.this)).scheduleJobDefault(job.getType(), job.getDataId());
                        } else if (job.getStatus() != JobStatus.RUNNING) {
                            JobInfo info = JobSchedulerHelper.findJobInfo(context, job.getJobId());
                            // A waiting job is touched only when the platform still has its
                            // JobInfo and the helper says it needs rescheduling; if scheduling
                            // then fails, the row is paused so the next restart re-enqueues it.
                            if (info != null && JobSchedulerHelper.needsReschedule(context, job.getJobId()) && !JobSchedulerHelper.schedule(context, info)) {
                                FcmLogger.debugMessage("JobManager", "re-schedule pending: jobId = " + job.getJobId());
                                new ComponentJob(job.getType(), job.getJobId(), job.getDataId(), true).pauseJob(context);
                            }
                        }
                    }
                    // The empty string padded to eight spaces takes the place of the row id, so
                    // job id 7 logs "        -0007 = scheduled restart".
                    JobScheduler2.getDatabase(JobScheduler2.this).dumpDatabase(String.format(Locale.getDefault(), "%8.8s-%04d", "", Integer.valueOf(jobId)) + " = scheduled restart");
                    return true;
                }

                @Override
                public boolean isPersistable() {
                    return false;
                }
            };

    public JobScheduler2(Context context) {
        // Only the application context is kept, so the singleton does not hold on to the caller's
        // context.
        this.appContext = context.getApplicationContext();
        this.jobQueue = new LinkedBlockingQueue();
        this.database = AppDatabase.getInstance(this.appContext);
        this.executor = Executors.newSingleThreadExecutor();
    }

    public static Context getContext(JobScheduler2 scheduler) {
        return scheduler.appContext;
    }

    public static AppDatabase getDatabase(JobScheduler2 scheduler) {
        return scheduler.database;
    }

    public static LinkedBlockingQueue getJobQueue(JobScheduler2 scheduler) {
        return scheduler.jobQueue;
    }

    public static synchronized JobScheduler2 getInstance(Context context) {
        synchronized (JobScheduler2.class) {
            if (instance == null) {
                instance = new JobScheduler2(context.getApplicationContext());
            }
        }
        return instance;
    }

    public synchronized void restartJobs() {
        List arrayList = new ArrayList();
        // Draining first and re-adding afterwards puts restartJob ahead of earlier work: a queue
        // of [A, B] becomes [restart, A, B].
        this.jobQueue.drainTo(arrayList);
        if (this.jobQueue.offer(this.restartJob)) {
            FcmLogger.debugMessage("JobManager", "restartJobs: " + (arrayList.size() > 0 ? "queued=" + arrayList.size() : ""));
            this.jobQueue.addAll(arrayList);
            this.executor.execute(new JobRunner());
            return;
        }
        FcmLogger.debugMessage("JobManager", "restartJobs: Job queue is full");
    }

    public synchronized void scheduleJobDefault(JobType jobType, long windowMillis) {
        // Passes id 15001 and reuseExisting false, so JobRunner always allocates a new id for this
        // task.
        scheduleJob(jobType, 15001, windowMillis, false);
    }

    public synchronized void scheduleJob(JobType jobType, int jobId, long windowMillis, boolean reuseExisting) {
        JobTask scheduledJob;
        JobServiceBase service = JobRegistry.getService(jobType);
        // A started service is used only for a new job whose service declares a companion class
        // while isInForeground is true; every other request becomes a ComponentJob that goes
        // through the platform scheduler.
        if (reuseExisting || service.companionClass == null || !isInForeground(this.appContext)) {
            scheduledJob = new ComponentJob(jobType, jobId, windowMillis, reuseExisting);
        } else {
            scheduledJob = new ServiceJob(jobType, windowMillis, service.companionClass);
        }
        if (this.jobQueue.offer(scheduledJob)) {
            this.executor.execute(new JobRunner());
        } else {
            FcmLogger.debugMessage("JobManager", "scheduleJob: Job queue is full");
        }
    }

    /**
     * One queued scheduling request; subclasses decide in runJob how the job actually starts, and
     * jobId changes when scheduleWithId assigns an id or pauseJob resets it.
     */
    public static abstract class JobTask {
        public final boolean reuseExisting;
        public int jobId;
        public final JobType type;
        public final long windowMillis;

        public abstract boolean runJob(Context context, int jobId);

        public JobTask(JobType jobType, long windowMillis) {
            this(jobType, 15001, windowMillis, false);
        }

        public JobTask(JobType jobType, int jobId, long windowMillis, boolean reuseExisting) {
            this.type = jobType;
            this.jobId = jobId;
            this.windowMillis = windowMillis;
            this.reuseExisting = reuseExisting;
        }

        public int getJobId() {
            return this.jobId;
        }

        /**
         * Does nothing for an id that JobIdHelper does not accept.
         */
        public void pauseJob(Context context) {
            if (!JobIdHelper.isJobId(this.jobId)) {
                return;
            }
            if (shouldPersist()) {
                AppDatabase instance = AppDatabase.getInstance(context);
                ItemStore jobDao = instance.getJobDao();
                Job itemAt = jobDao.getItemAt(this.jobId);
                if (itemAt != null) {
                    itemAt.setStatus(JobStatus.PAUSED);
                    // The task and the stored row both drop their id, so a later reschedule has to
                    // allocate a new one.
                    this.jobId = 15001;
                    itemAt.setJobId(15001);
                    jobDao.addItem(itemAt);
                }
                // Row 42 logs "00000042-15001 = paused"; when no row matches, 99999999 fills the
                // row field.
                instance.dumpDatabase(String.format(Locale.getDefault(), "%08d-%04d", Long.valueOf(itemAt != null ? itemAt.getId() : 99999999L), Integer.valueOf(this.jobId)) + " = paused");
            }
        }

        /**
         * Returns false only for an id JobIdHelper rejects or when runJob fails; JobRunner answers
         * false by pausing the task.
         */
        public final boolean scheduleWithId(Context context, int newJobId, boolean hasServerToken) {
            JobStatus jobStatus;
            if (!JobIdHelper.isJobId(newJobId)) {
                return false;
            }
            // Reduces to "not persistable, or a server token exists": a NOTIFICATION job always
            // runs now, while a persistable type without a token is stored PAUSED.
            boolean scheduleNow = !isPersistable() || (isPersistable() && hasServerToken);
            this.jobId = newJobId;
            if (shouldPersist()) {
                AppDatabase instance = AppDatabase.getInstance(context);
                ItemStore jobDao = instance.getJobDao();
                Job itemAt = jobDao.getItemAt(newJobId);
                if (scheduleNow) {
                    jobStatus = JobStatus.SCHEDULED;
                } else {
                    jobStatus = JobStatus.PAUSED;
                }
                String str = "";
                // A new Job row is built whenever the task does not reuse an existing row or no
                // row has this id; an existing row is saved only if its status changes.
                if (itemAt == null || !this.reuseExisting) {
                    itemAt = new Job(newJobId, this.windowMillis, this.type, jobStatus);
                    jobDao.getItemId(itemAt);
                    str = "added";
                } else if (itemAt.getStatus() != jobStatus) {
                    itemAt.setStatus(jobStatus);
                    jobDao.addItem(itemAt);
                    str = "updated";
                } else {
                    str = "no changes";
                }
                instance.dumpDatabase(String.format(Locale.getDefault(), "%08d-%04d", Long.valueOf(itemAt.getId()), Integer.valueOf(newJobId)) + " = " + str);
            }
            if (scheduleNow) {
                return runJob(context, newJobId);
            }
            FcmLogger.debugMessage("JobManager", "Job scheduled in paused state, jobId = " + newJobId);
            // A paused job waits for a token, so one is requested here; both branches report
            // success because the job is recorded.
            if (!ServerSettings.hasServerToken(context)) {
                TokenRequester.request(context);
                return true;
            }
            return true;
        }

        public boolean shouldPersist() {
            return true;
        }

        /**
         * Only AUTHENTICATION, REGISTRATION_CHECK and NOTIFICATION jobs are exempt from waiting
         * for a server token.
         */
        public boolean isPersistable() {
            JobType jobType = this.type;
            return (jobType == JobType.AUTHENTICATION || jobType == JobType.REGISTRATION_CHECK || jobType == JobType.NOTIFICATION) ? false : true;
        }
    }

    public static class ServiceJob extends JobTask {
        public final Class serviceClass;

        public ServiceJob(JobType jobType, long windowMillis, Class serviceClass) {
            // The two-argument constructor sets id 15001 and reuseExisting false, so JobRunner
            // always allocates the id.
            super(jobType, windowMillis);
            this.serviceClass = serviceClass;
        }

        @Override
        public boolean runJob(Context context, int jobId) {
            // The service receives the allocated id in the "job_id" extra; the result is true even
            // though the service start itself is not checked.
            Intent intent = new Intent(context, this.serviceClass);
            intent.putExtra("job_id", jobId);
            context.startService(intent);
            FcmLogger.info("JobManager", "Service scheduled: jobId = " + jobId);
            return true;
        }
    }

    public static class ComponentJob extends JobTask {
        public ComponentJob(JobType jobType, int jobId, long windowMillis, boolean reuseExisting) {
            super(jobType, jobId, windowMillis, reuseExisting);
        }

        @Override
        public boolean runJob(Context context, int jobId) {
            // The registry service for this type builds the JobInfo, and the result reports
            // whether the platform accepted it.
            return JobSchedulerHelper.schedule(context, JobRegistry.getService(this.type).buildJobInfo(jobId, context));
        }
    }

    public class JobRunner implements Runnable {
        public JobRunner() {
        }

        @Override
        public void run() {
            // Keeps polling until the queue is empty, so tasks added while it runs, including ones
            // from restartJob, are handled in the same pass.
            while (JobScheduler2.this.jobQueue.size() > 0) {
                try {
                    JobTask jobTask = (JobTask) JobScheduler2.this.jobQueue.poll(1000, TimeUnit.MILLISECONDS);
                    if (jobTask != null) {
                        // Keeps the task's own id only when it reuses an existing job and still
                        // has a real id; otherwise a new id is requested for the type.
                        int jobId = (!jobTask.reuseExisting || jobTask.getJobId() == 15001) ? JobIdHelper.getJobId(jobTask.type, JobScheduler2.this.appContext) : jobTask.getJobId();
                        if (jobId == 15001) {
                            FcmLogger.error("JobManager", "Job scheduling failure: INVALID_JOB_ID");
                        } else if (jobTask.type != JobType.ACKNOWLEDGEMENT && jobTask.type != JobType.NOTIFICATION && JobScheduler2.isJobBlocked(JobScheduler2.this.appContext, jobId, jobTask.reuseExisting)) {
                            FcmLogger.warn("JobManager", "Job scheduling failure: running, jobId = " + jobId);
                        } else if (!jobTask.scheduleWithId(JobScheduler2.this.appContext, jobId, ServerSettings.hasServerToken(JobScheduler2.this.appContext))) {
                            FcmLogger.warn("JobManager", "Job scheduling pending: jobId = " + jobId);
                            jobTask.pauseJob(JobScheduler2.this.appContext);
                        }
                    }
                } catch (InterruptedException e) {
                    // Both caught exceptions only lose the current task; the loop continues with
                    // the rest of the queue.
                    FcmLogger.error("JobManager", "JobTaskScheduler.run: " + e.getMessage());
                } catch (IllegalArgumentException e2) {
                    FcmLogger.error("JobManager", "Exception in fetching job id " + e2.getMessage());
                }
            }
        }
    }

    public static boolean isInForeground(Context context) {
        return DeviceCapabilityChecker.isSupported(context);
    }

    public static boolean isJobScheduled(Context context, int jobId) {
        return isJobBlocked(context, jobId, false);
    }

    /**
     * A job is blocked when the platform already has a pending job with this id, or, for a new
     * job, when the registry reports the id active.
     */
    public static boolean isJobBlocked(Context context, int jobId, boolean reuseExisting) {
        return (!reuseExisting && JobRegistry.isJobActive(context, jobId)) || JobSchedulerHelper.hasPendingJob(context, jobId);
    }
}
