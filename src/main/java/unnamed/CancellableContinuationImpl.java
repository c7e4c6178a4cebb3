package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

/**
 * Job-backed result that completes once, with a value or with a failure, and can be awaited
 * from a coroutine.
 */
public final class CancellableContinuationImpl extends JobBase implements CompletableValue {
    public CancellableContinuationImpl(ParentJob parent) {
        // The parent is attached after the base is constructed, so the job is linked to it from
        // creation.
        super(true);
        attachParent(parent);
    }

    @Override
    public boolean cancel(Throwable cause) {
        // Cancelling completes the value with a failure that wraps cause. It goes through the same
        // single completion path as tryResume.
        return completeWith(new FailedCompletion(cause, false, 2, null));
    }

    @Override
    public boolean tryResume(Object value) {
        return completeWith(value);
    }

    @Override
    public boolean isCancellable() {
        return true;
    }

    @Override
    public Object getResult() {
        // Returns the completed value as stored by completeWith.
        return getCompletedValue();
    }

    @Override
    public Object awaitResult(Continuation $completion) {
        Object result = awaitCompletion($completion);
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        return result;
    }
}
