package unnamed;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public abstract class CoroutineUtilsKt {

    /**
     * Completes the given continuation with the exception and then rethrows it.
     */
    public static final void resumeWithException(Continuation continuation, Throwable exception) {
        try {
            // Fails the continuation first, so whoever waits on it sees the exception before it
            // propagates here.
            continuation.resumeWith(Result.constructor_impl(ResultKt.createFailure(exception)));
            // This method never returns normally. If resumeWith itself throws, that throwable is
            // rethrown instead of the original.
            throw exception;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Resumes the intercepted continuation with Unit; a failure while doing so completes
     * the given completion.
     */
    public static final void resumeIntercepted(Continuation continuation, Continuation completion) {
        try {
            Continuation intercepted = IntrinsicsKt.intercepted(continuation);
            DispatchedContinuationUtils.resumeCancellableWith$default(intercepted,
                    Result.constructor_impl(Unit.INSTANCE), null, 2, null);
        } catch (Throwable e) {
            // A failure while intercepting or resuming goes to the completion and is then rethrown
            // to the caller.
            resumeWithException(completion, e);
        }
    }

    /**
     * Starts the block as a cancellable coroutine; failures during the start are forwarded
     * to the completion.
     */
    public static final void startCoroutineCancellable(Function2 block, Object receiver, Continuation completion,
            Function1 onCancellation) {
        try {
            // Creation and interception happen inside the try, so a failure in either also reaches
            // the completion.
            Continuation continuation = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block,
                    receiver, completion));
            DispatchedContinuationUtils.resumeCancellableWith(continuation, Result.constructor_impl(Unit.INSTANCE),
                    onCancellation);
        } catch (Throwable e) {
            resumeWithException(completion, e);
        }
    }

    public static void startCoroutineCancellable$default(Function2 block, Object receiver, Continuation completion,
            Function1 onCancellation, int mask, Object unused) {
        // Mask bit 4 marks onCancellation as omitted, so null is passed in its place. The other
        // bits are ignored.
        startCoroutineCancellable(block, receiver, completion, (mask & 4) != 0 ? null : onCancellation);
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original throwable is thrown unchanged. The
        // declared return type only lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }
}
