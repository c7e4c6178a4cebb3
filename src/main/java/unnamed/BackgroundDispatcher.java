/*
 * Runs a callback's compute step on a background executor and then posts its result to a handler's
 * looper thread, where onResult receives it. The executor is either a cached pool or a single
 * thread, and with a single thread the callbacks compute one at a time in submission order.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackgroundDispatcher {
    public final ExecutorService executor;
    public final Handler handler;

    public BackgroundDispatcher(boolean useCachedThreadPool, Looper looper) {
        executor = useCachedThreadPool ? Executors.newCachedThreadPool() : Executors.newSingleThreadExecutor();
        // A null looper falls back to the main looper, so results arrive on the main thread by
        // default.
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public void execute(Callback callback) {
        executor.execute(() -> computeAndDeliver(callback));
    }

    // Computes on the executor, then hands the result to the handler's thread.
    public final void computeAndDeliver(Callback callback) {
        Object result = callback.compute();
        handler.post(() -> deliver(callback, result));
    }

    public static void deliver(Callback callback, Object result) {
        callback.onResult(result);
    }

    /**
     * Only starts an orderly shutdown, so tasks already queued still run; a runtime exception
     * thrown by shutdown is swallowed.
     */
    public void shutdown() {
        ExecutorService e = executor;
        if (e != null && !e.isShutdown()) {
            try {
                e.shutdown();
            } catch (RuntimeException ignored) {}
        }
    }

    public interface Callback {
        Object compute();
        void onResult(Object result);
    }
}
