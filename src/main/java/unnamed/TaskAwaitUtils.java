package unnamed;

import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Blocking waits with fixed or caller-given limits. awaitEvenIfOnMainThread registers
 * countDownOnComplete with the task through h on AWAIT_EXECUTOR, waits on a one-count latch, then
 * inspects the task to return a value or throw. awaitLatchUninterruptibly keeps waiting on a latch
 * through interrupts and restores the interrupt flag once it returns.
 */
public abstract class TaskAwaitUtils {

    public static final ExecutorService AWAIT_EXECUTOR = bk.c(
        "awaitEvenIfOnMainThread task continuation executor"
    );

    /**
     * The main thread gets 3,000 ms; any other thread gets 4,000 ms.
     */
    private static final long MAIN_THREAD_TIME_LIMIT_MILLIS = 3000;
    private static final long NON_UI_THREAD_TIME_LIMIT_MILLIS = 4000;

    public static Object awaitEvenIfOnMainThread(Task<?> task)
        throws InterruptedException, TimeoutException {

        CountDownLatch latch = new CountDownLatch(1);
        task
            .h(
                AWAIT_EXECUTOR,
                (completedTask) ->
                    countDownOnComplete(latch, completedTask)
            );

        boolean onUiThread = Looper.getMainLooper() == Looper.myLooper();
        long timeoutMillis = onUiThread ? MAIN_THREAD_TIME_LIMIT_MILLIS : NON_UI_THREAD_TIME_LIMIT_MILLIS;

        // The boolean result is ignored; the task's state checked below decides the outcome.
        latch.await(timeoutMillis, TimeUnit.MILLISECONDS);
        // Checked in order o, m, n; when none holds, the wait is reported as a timeout.
        if (task.o())
            return task.k();
        if (task.m())
            throw new CancellationException("Task is already canceled");
        if (task.n())
            throw new IllegalStateException(task.j());

        throw new TimeoutException();
    }

    /**
     * Counts down once whatever state the completed task is in; the task argument is not read.
     */
    public static Object countDownOnComplete(CountDownLatch latch, Task<?> task) {
        latch.countDown();
        return null;
    }

    public static boolean awaitLatchUninterruptibly(CountDownLatch latch, long timeout, TimeUnit unit) {

        boolean interrupted = false;
        try {
            long remainingNanos = unit.toNanos(timeout);
            // The deadline is fixed once, so each retry after an interrupt waits only for the time
            // left; for example, a 5 s timeout interrupted at 2 s waits about 3 s more.
            long end = System.nanoTime() + remainingNanos;

            while (true) {
                try {
                    // CountDownLatch treats negative timeouts just like zero.
                    return latch.await(remainingNanos, TimeUnit.NANOSECONDS);
                } catch (InterruptedException e) {
                    interrupted = true;
                    remainingNanos = end - System.nanoTime();
                }
            }
        } finally {
            if (interrupted) {
                // Re-asserts the interrupt that was swallowed while waiting, so callers still see
                // it.
                Thread.currentThread().interrupt();
            }
        }
    }
}
