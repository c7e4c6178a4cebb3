/*
 * An event loop base that hands delayed tasks to a shared fallback loop and can wake its own
 * thread from other threads.
 */
package unnamed;

import java.util.concurrent.locks.LockSupport;

public abstract class ThreadDispatcher extends EventLoopBase {
    public void scheduleDelayed(long time, DelayedEventLoop.DelayedTask task) {
        FallbackEventLoop.INSTANCE.schedule(time, task);
    }

    public abstract Thread getThread();

    public final void wakeThread() {
        Thread thread = this.getThread();
        // Unparking is skipped on the target thread itself, since that thread is running and
        // cannot be parked.
        if(!Thread.currentThread().equals(thread)) {
            ThreadHooks.beforeUnpark();
            LockSupport.unpark(thread);
        }
    }
}
