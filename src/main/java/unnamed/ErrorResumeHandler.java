package unnamed;

import kotlin.Unit;

/**
 * Passes the cancellation cause derived from the parent on to the wrapped child.
 */
public final class ErrorResumeHandler extends BaseLayoutHelper {
    public final CancellableChild continuation;

    public ErrorResumeHandler(CancellableChild continuation) {
        this.continuation = continuation;
    }

    @Override
    public Object invoke(Object o) {
        // The argument must be a Throwable; any other type throws ClassCastException here.
        resumeWithException((Throwable) o);
        return Unit.INSTANCE;
    }

    @Override
    public void resumeWithException(Throwable cause) {
        // The cause parameter is ignored. The child receives the cause derived from getParent().
        continuation.onParentCancelled(continuation.getCancellationCause(getParent()));
    }
}
