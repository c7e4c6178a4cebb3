package unnamed;

import kotlin.Unit;

/** Runnable that passes the operation and Unit to the callback when run. */
public final class CallbackRunnable implements Runnable {
    public final ColorScheme operation;
    public final ResultCallback callback;

    public CallbackRunnable(ColorScheme operation, ResultCallback callback) {
        this.operation = operation;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The callback always receives the stored operation and Unit, because there is no result
        // value to pass on.
        callback.onResult(operation, Unit.INSTANCE);
    }
}
