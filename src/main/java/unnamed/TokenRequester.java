package unnamed;

import android.content.Context;

/**
 * Asks for a server token: schedules the authentication job, which resumes the waiting jobs.
 */
public abstract class TokenRequester {

    public static void request(Context context) {
        JobScheduler2.getInstance(context).scheduleJobDefault(JobType.AUTHENTICATION, 0L);
    }
}
