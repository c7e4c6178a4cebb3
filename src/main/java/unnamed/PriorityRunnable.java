/*
 * Wraps a Runnable, setting the running thread's priority to 0 through Process.setThreadPriority
 * before running it.
 */
package unnamed;

import android.os.Process;

public final class PriorityRunnable implements Runnable {
    public final Runnable runnable;

    public PriorityRunnable(Runnable runnable, int priority) {
        this.runnable = runnable;
    }

    @Override
    public final void run() {
        Process.setThreadPriority(0);
        this.runnable.run();
    }
}
