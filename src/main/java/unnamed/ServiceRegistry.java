/*
 * Gives shared access to the Cc providers found by ServiceLoader, and passes a throwable to the
 * current thread's uncaught exception handler.
 */
package unnamed;

import java.util.Collection;
import java.util.ServiceLoader;

import kotlin.sequences.SequencesKt;

public abstract class ServiceRegistry {
    /**
     * Loaded once during class initialization with Cc's own class loader and collected into a
     * list, which getServices hands out each time.
     */
    public static final Collection<Cc> services =
            SequencesKt.toList(
                    SequencesKt.asSequence(
                            ServiceLoader.load(
                                    Cc.class,
                                    Cc.class.getClassLoader()
                            ).iterator()
                    )
            );

    public static final Collection<Cc> getServices() {
        return services;
    }

    public static final void dispatchUncaught(final Throwable throwable) {
        final Thread curThread = Thread.currentThread();
        // Runs the handler synchronously on the calling thread; a thread without its own handler
        // falls back to its ThreadGroup.
        curThread.getUncaughtExceptionHandler().uncaughtException(curThread, throwable);
    }
}
