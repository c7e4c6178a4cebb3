/*
 * Process-wide singleton on top of WorkQueue that starts provisioning work items on their own
 * threads. Each enqueue, finish or timeout the base class handles is followed by startOperation,
 * which takes the next item from startNext, runs its query on a new named thread, and then
 * notifies OperationTracker. The public entry points are synchronized on the instance.
 */
package unnamed;

public class OperationQueue extends WorkQueue {
    public static OperationQueue instance;
    public long opCounter;

    public OperationQueue() {
        super(100, 1, ProvisioningOperation.WorkItem.class);
        this.opCounter = 0L;
    }

    public static synchronized OperationQueue getInstance() {
        if (instance == null) {
            instance = new OperationQueue();
        }
        return instance;
    }

    public final void startOperation() {
        // A null from startNext means no item is ready to start, so no thread is created and
        // nothing is tracked.
        final ProvisioningOperation.WorkItem workItem = (ProvisioningOperation.WorkItem) startNext();
        if (workItem == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public final void run() {
                workItem.runQuery();
            }
        }, "com.example.eps.svc-queue-op-" + this.opCounter++).start();
        // Counted as started once the thread is launched, not when the query finishes.
        OperationTracker.getInstance().onOperationStarted();
    }

    @Override
    public String getLogTag() {
        return "";
    }

    @Override
    public void onTimeout(WorkQueue.WorkItem workItem, boolean runNext) {
        // Base-class timeouts are routed through dispatchAndRun so they take the same lock and the
        // same follow-up start.
        dispatchAndRun((ProvisioningOperation.WorkItem) workItem, runNext);
    }

    public synchronized boolean offerAndRun(ProvisioningOperation.WorkItem workItem) {
        boolean added = super.enqueue(workItem);
        if (added) {
            startOperation();
        }
        return added;
    }

    public synchronized boolean addAndRun(ProvisioningOperation.WorkItem workItem) {
        boolean finished = super.finishWorkItem(workItem);
        if (finished) {
            startOperation();
        }
        return finished;
    }

    public synchronized void dispatchAndRun(ProvisioningOperation.WorkItem workItem, boolean runNext) {
        super.onTimeout(workItem, runNext);
        if (runNext) {
            startOperation();
        }
    }
}
