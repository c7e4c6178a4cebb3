package unnamed;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import com.zaltavo.verizon.loginclient.ScheduledJobService;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands the login client's background tasks to the job scheduler: a task is a bundle naming its
 * operation (plus its entry point and SIM target), run by ScheduledJobService through the handler
 * registered for the operation.
 */
public abstract class Dispatcher2 {

    public static final String KEY_OPERATION = "operation";
    public static final int JOB_ID_BASE = 0x4c430000;

    /** Runs one task bundle on the job's thread. */
    public interface TaskHandler {
        void run(Context context, PersistableBundle bundle);
    }

    public static final Map<String, TaskHandler> handlers = new HashMap<>();

    static {
        // the login client's getToken requests (PermissionsActivity, callers) and token renewals
        register("getToken", (context, bundle) -> new TokenRequestTask(context, bundle).execute());
        register(RefreshJob.OPERATION, LoginManager::refreshTokens);
        // the 5G experience plan check (FiveGExpSetEnabled, PlanSyncJob, the 5G broadcasts)
        register("check5GExpPlan", (context, bundle) -> new FiveGExperienceTask(context, bundle).run());
    }

    public static void register(String operation, TaskHandler handler) {
        synchronized (handlers) {
            handlers.put(operation, handler);
        }
    }

    public static PersistableBundle newBundle(String operation) {
        PersistableBundle bundle = new PersistableBundle();
        bundle.putString(KEY_OPERATION, operation);
        return bundle;
    }

    public static PersistableBundle createBundle(String operation) {
        return newBundle(operation);
    }

    /** A bundle that names an operation. */
    public static boolean isBundleValid(android.os.BaseBundle bundle) {
        return bundle != null && bundle.getString(KEY_OPERATION) != null;
    }

    /** A task bundle also names its entry point. */
    public static boolean hasRequiredFields(android.os.BaseBundle bundle) {
        return isBundleValid(bundle) && bundle.getString("entryPoint") != null;
    }

    /** Schedules the task; one pending job per operation, a new one replaces it. False when refused. */
    public static boolean dispatch(Context context, PersistableBundle bundle) {
        if (!isBundleValid(bundle)) {
            Log2.warn("", "dispatch - bundle without operation");
            return false;
        }
        String operation = bundle.getString(KEY_OPERATION);
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo job = new JobInfo.Builder(JOB_ID_BASE + (operation.hashCode() & 0xffff),
                new ComponentName(context, ScheduledJobService.class))
                .setExtras(bundle)
                .setOverrideDeadline(0)
                .build();
        boolean scheduled = scheduler != null && scheduler.schedule(job) == JobScheduler.RESULT_SUCCESS;
        Log2.debug("", "dispatch - '" + operation + "' scheduled:" + scheduled);
        return scheduled;
    }

    /** Runs the task now; false when no handler knows its operation. */
    public static boolean run(Context context, PersistableBundle bundle) {
        TaskHandler handler;
        synchronized (handlers) {
            handler = isBundleValid(bundle) ? handlers.get(bundle.getString(KEY_OPERATION)) : null;
        }
        if (handler == null) {
            Log2.warn("", "run - no handler for '" + (bundle == null ? null : bundle.getString(KEY_OPERATION)) + "'");
            return false;
        }
        handler.run(context, bundle);
        return true;
    }

    // ---- SPC queries (SpcQuery)

    /** Networks that SPC queries keep open, by entry-point name (EntryPointMapper.map). */
    private static final Map<String, NetworkHandle> openHandles = new HashMap<>();

    public static QueryTask startQuery(Context context, SessionKey key, com.pelvatix.mips.eap.data.SpcRequest request, android.os.Handler handler) {
        return new QueryTask(context, key, request, handler);
    }

    /** The network an entry point's query kept open, or null. */
    public static NetworkHandle findHandle(Context context, String name) {
        synchronized (openHandles) {
            return openHandles.get(name);
        }
    }

    static void keepHandle(final String name, final android.net.Network network) {
        NetworkHandle handle = new NetworkHandle() {
            @Override
            public android.net.Network getNetwork() {
                return network;
            }

            @Override
            public String getName() {
                return name;
            }

            @Override
            public void release() {
                synchronized (openHandles) {
                    openHandles.remove(name, this);
                }
            }

            @Override
            public boolean isConnected() {
                synchronized (openHandles) {
                    return openHandles.get(name) == this;
                }
            }
        };
        synchronized (openHandles) {
            openHandles.put(name, handle);
        }
    }
}
