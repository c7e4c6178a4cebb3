package unnamed;

import androidx.core.app.JobIntentService;

/**
 * Common base of the app's queued-work services: each subclass does its work in onHandleWork and
 * is started with the inherited enqueueWork(context, class, jobId, intent).
 */
public abstract class BaseJobIntentService extends JobIntentService {
}
