package unnamed;

import android.os.Process;

public final class PriorityRunnable implements Runnable {
    public final Runnable runnable;
    private final int priority;

    public PriorityRunnable(Runnable runnable, int priority) {
        this.runnable = runnable;
        this.priority = priority;
    }

    @Override
    public final void run() {
        // The thread runs at the priority given to the constructor.
        Process.setThreadPriority(this.priority);
        this.runnable.run();
    }
}
