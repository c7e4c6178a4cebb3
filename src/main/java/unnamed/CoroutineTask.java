/*
 * Coroutine job that creates its coroutine from block when constructed, with itself as both
 * receiver and completion, but does not run it. onStart later starts that continuation in a
 * cancellable way.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

public final class CoroutineTask extends LoggingExceptionHandler {

    public final Continuation continuation;

    public CoroutineTask(CoroutineContext cc, Function2 block) {
        super(cc, false);
        Continuation continuation = IntrinsicsKt.createCoroutineUnintercepted(block, this, this);
        this.continuation = continuation;
    }

    @Override
    public void onStart() {
        CoroutineUtilsKt.startCancellable(this.continuation, this);
    }
}
