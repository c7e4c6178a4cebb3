package unnamed;

/** Counts the SPC operations the EPS queue has started in this process. */
public class OperationTracker {
    public static OperationTracker instance;
    public long started;

    public static synchronized OperationTracker getInstance() {
        if (instance == null) {
            instance = new OperationTracker();
        }
        return instance;
    }

    public synchronized void onOperationStarted() {
        started++;
    }
}
