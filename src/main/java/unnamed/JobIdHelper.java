package unnamed;

import android.content.Context;

import com.ixtanex.messaging.persistence.db.AppDatabase;

import java.util.List;

/**
 * Maps job types to jobIds.
 *
 * Reserved jobIds for singleton job types:
 *
 *      REGISTRATION (15003)
 *      PING (15004)
 *      AUTHENTICATION (15005)
 *      REGISTRATION_CHECK (15006)
 *      RESTART_ALL (15007)
 *
 * The following job types always get a free jobId from the dynamic range:
 *
 *      ACKNOWLEDGEMENT
 *      NOTIFICATION
 */
public abstract class JobIdHelper {

    private static final int JOB_ID_RESERVED_MIN = 15001;
    private static final int JOB_ID_RESERVED_MAX = 16000;

    private static final int JOB_ID_DYNAMIC_MIN = 15100;
    private static final int JOB_ID_DYNAMIC_MAX = JOB_ID_RESERVED_MAX;

    /**
     * Returns the jobId for the given job type; dynamic job types get a free id.
     * @param jobType  to get the id for
     * @param context context in which the jobId is being requested
     */
    public static synchronized int getJobId(JobType jobType, Context context) {
        final int id;
        switch (jobType) {

            // Reserved ids
            case REGISTRATION: id = 15003; break;
            case PING: id = 15004; break;
            case AUTHENTICATION: id = 15005; break;
            case REGISTRATION_CHECK: id = 15006; break;
            case RESTART_ALL: id = 15007; break;


            // Dynamic ids
            case ACKNOWLEDGEMENT: id = findFreeJobId(context); break;
            case NOTIFICATION: id = findFreeJobId(context); break;

            default: throw new IllegalArgumentException("Unknown job type: " + jobType);
        }

        return id;
    }

    /**
     * @param jobId to exam
     * @return type of job associated with the id or null.
     */
    public static JobType getJobType(int jobId) {
        JobType jobType = null;
        // Dynamic ids are in range but have no fixed type, so they return null like any other id.
        if(isJobId(jobId)) {
            switch (jobId) {
                // STATIC ids
                case 15003: jobType = JobType.REGISTRATION; break;
                case 15004: jobType = JobType.PING; break;
                case 15005: jobType = JobType.AUTHENTICATION; break;
                case 15006: jobType = JobType.REGISTRATION_CHECK; break;
                case 15007: jobType = JobType.RESTART_ALL; break;
            }
        }

        return jobType;
    }

    /**
     * Used to work the next free jobId.
     * @param context used to access the database
     */
    public static int findFreeJobId(Context context) {
        // Get the list of pending job ids.
        List<Integer> pendingUnassignedJobIds = JobIdHelper.getPendingJobIds(context);

         // Find a free id from the available
        int iter;
        // Tries 15100 to 15999; the bound is exclusive, so 16000 is never handed out.
        for(iter = 0; iter < (JOB_ID_DYNAMIC_MAX - JOB_ID_DYNAMIC_MIN); iter++) {
            // Only ids stored in the database count as taken; two calls before a save can get the
            // same id.
            if(!pendingUnassignedJobIds.contains(JOB_ID_DYNAMIC_MIN + iter))
                break;
        }

        // If nothing is available, fall back to the first reserved id.
        if(iter == (JOB_ID_DYNAMIC_MAX - JOB_ID_DYNAMIC_MIN))
            return JOB_ID_RESERVED_MIN;

        return JOB_ID_DYNAMIC_MIN + iter;
    }

    public static List<Integer> getPendingJobIds(Context context) {
        // Get the list of job ids already in use.
        AppDatabase dbHelper = AppDatabase.getInstance(context.getApplicationContext());
        return dbHelper.getJobDao().getEntries();
    }

    public static boolean isJobId(int jobId) {
        // Both ends are exclusive, so 15001 and 16000 are not job ids.
        return jobId > JOB_ID_RESERVED_MIN
                && jobId < JOB_ID_RESERVED_MAX;
    }
}
