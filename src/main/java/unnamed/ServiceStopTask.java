package unnamed;

import android.app.Service;

import com.pelvatix.eps.util.EpsLog;

/**
 * The EPS service is going away with requests in flight: their work items are dropped from the
 * queues (timeouts cancelled), so an SPC answer that still arrives is not called back.
 */
public class ServiceStopTask extends EpsOperation {
    public final Service service;

    public ServiceStopTask(Service service) {
        this.service = service;
    }

    @Override
    public void execute() {
        int dropped = OperationQueue.getInstance().drainPending().size()
                + OperationQueue.getInstance().drainActive().size()
                + PermissionWorkQueue.getInstance().drainPending().size();
        EpsLog.debugTrace("", "ServiceStopTask - dropped " + dropped + " work item(s)");
    }
}
