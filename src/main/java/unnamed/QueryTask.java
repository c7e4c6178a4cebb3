package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Handler;

import com.pelvatix.mips.eap.data.SpcRequest;

/**
 * Starts one SPC query of an SpcQuery caller off the caller's thread: the first commit's
 * ServiceQueryTask (logs the SIM in and sends the request's actions; the caller's handler gets
 * SpcQuery.MSG_SPC_RESPONSE_CALLBACK with the SpcResult, a STATUS_UNKNOWN one when the SIM or the
 * server fails). With keepNetworkOpen the network used stays listed (Dispatcher2.findHandle) until
 * its handle is released.
 */
public class QueryTask {
    private final Context context;
    private final SessionKey key;
    private final ServiceQueryTask task;
    private boolean keepNetworkOpen;

    public QueryTask(Context context, SessionKey key, SpcRequest request, Handler handler) {
        this.context = context.getApplicationContext();
        this.key = key;
        this.task = new ServiceQueryTask(this.context, TokenRequestTask.createBundle(key.entryPoint, key.simSlot), request, handler);
    }

    public QueryTask setKeepNetworkOpen(boolean keep) {
        keepNetworkOpen = keep;
        return this;
    }

    public void execute() {
        new Thread(this::run, "SpcQuery").start();
    }

    void run() {
        if (keepNetworkOpen) {
            ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
            Network network = cm == null ? null : cm.getActiveNetwork();
            if (network != null) {
                Dispatcher2.keepHandle(EntryPointMapper.map(key.entryPoint), network);
            }
        }
        try {
            task.execute();
        } catch (RuntimeException e) {
            Log2.warn("", "QueryTask - query failed: " + e);
            task.abortWithUnknownStatus();
        }
    }
}
