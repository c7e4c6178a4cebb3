package unnamed;

import android.content.Context;
import android.os.BaseBundle;

/**
 * A login-client job run from its task bundle (Dispatcher2 / ScheduledJobService) on the job's
 * thread.
 */
public abstract class BaseTask implements Runnable {
    public final Context context;
    public final BaseBundle extras;

    public BaseTask(Context context, BaseBundle extras) {
        this.context = context;
        this.extras = extras;
    }

    public abstract String getJobName();

    public abstract String getLogTag();
}
