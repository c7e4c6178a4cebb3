/*
 * Adapts a callback-driven scheduled task to a future. The factory starts the task with a callback
 * whose set and onFailure reach the wrapper's v and w through the static helpers. Delay, ordering
 * and cancellation are delegated to the ScheduledFuture that the factory returns.
 */
package unnamed;

import java.util.concurrent.Delayed;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class FutureWrapper extends AbstractFuture implements ScheduledFuture {
    public final ScheduledFuture future;

    public interface FutureCallback {
        void onFailure(Throwable error);

        void set(Object result);
    }

    public interface FutureFactory {
        ScheduledFuture start(FutureCallback callback);
    }

    public FutureWrapper(FutureFactory futureFactory) {
        // The callback reaches the wrapper only through the static helpers, which do not read the
        // future field being assigned here.
        this.future = futureFactory.start(new FutureCallback() {
            @Override
            public void set(Object result) {
                FutureWrapper.complete(FutureWrapper.this, result);
            }

            @Override
            public void onFailure(Throwable error) {
                FutureWrapper.fail(FutureWrapper.this, error);
            }
        });
    }

    public static boolean fail(FutureWrapper wrapper, Throwable error) {
        return wrapper.w(error);
    }

    public static boolean complete(FutureWrapper wrapper, Object result) {
        return wrapper.v(result);
    }

    public int compareDelays(Delayed delayed) {
        return this.future.compareTo(delayed);
    }

    /**
     * Throws ClassCastException when o is not a Delayed. Ordering is whatever the wrapped future's
     * compareTo gives.
     */
    @Override
    public int compareTo(Object o) {
        return compareDelays((Delayed) o);
    }

    @Override
    public long getDelay(TimeUnit unit) {
        return this.future.getDelay(unit);
    }

    /**
     * The result of y() is passed as cancel's mayInterruptIfRunning argument.
     */
    @Override
    public void i() {
        this.future.cancel(y());
    }
}
