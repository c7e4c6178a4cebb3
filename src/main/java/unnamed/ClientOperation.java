package unnamed;

import android.content.Context;
import android.os.BaseBundle;
import android.os.SystemClock;

/**
 * A login-client operation run from a task bundle (Dispatcher2 / ScheduledJobService): the parent
 * of the SPC exchange it performs. A bundle may carry the time the request started
 * ("startTime", elapsedRealtime).
 */
public abstract class ClientOperation implements ParentTask {
    public final Context context;
    public final BaseBundle extras;

    public ClientOperation(Context context, BaseBundle extras) {
        this.context = context;
        this.extras = extras;
    }

    public abstract void execute();

    public abstract String getTag();

    public abstract String getOperationName();

    public boolean hasStartTime() {
        return extras != null && extras.containsKey("startTime");
    }

    public long getStartTime() {
        return extras == null ? SystemClock.elapsedRealtime() : extras.getLong("startTime", SystemClock.elapsedRealtime());
    }
}
