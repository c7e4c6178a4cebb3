package unnamed;

import kotlin.coroutines.CoroutineContext;

public class CoroutineWrapper extends AbstractCoroutine implements Awaitable {

    public CoroutineWrapper(CoroutineContext parentContext, boolean active) {
        super(parentContext, true, active);
    }

    @Override
    public Object getCompleted() {
        return getCompletedInternal();
    }
}
