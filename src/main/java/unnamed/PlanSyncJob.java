package unnamed;

import android.content.Context;

/**
 * A later 5G-experience plan check of one subscription (a refresh, or a retry after an error):
 * the names FiveGExperiencePlanManager calls, run by JobScheduling.
 */
public class PlanSyncJob extends JobScheduling {

    public enum Type {
        Refresh(JobType.Refresh),
        ErrorRetry(JobType.ErrorRetry);

        public final JobType jobType;

        Type(JobType jobType) {
            this.jobType = jobType;
        }
    }

    public PlanSyncJob(Context context, Type type, int subId) {
        super(context, type.jobType, subId);
    }

    /** A next check time is stored for the subscription. */
    public boolean isPending() {
        return hasStoredTime();
    }

    /** Sets the pending check again from its stored time (an overdue one runs at once). */
    public void clearPending() {
        reschedule();
    }
}
