/*
 * Callable that, when run, makes the owner's handler prepare and then handle the stored request
 * with its extras, returning whatever the handler returns.
 */
package unnamed;

import android.os.Bundle;

import java.util.concurrent.Callable;

public final class DeferredCallTask2 implements Callable {
    public final Processor owner;
    public final Event request;
    public final Bundle extras;

    public DeferredCallTask2(Processor owner, Event request, Bundle extras) {
        this.request = request;
        this.extras = extras;
        this.owner = owner;
    }

    @Override
    public final Object call() {
        // prepare runs before every handleEvent, on the thread that runs call().
        Processor.getHandler(this.owner).prepare();
        return Processor.getHandler(this.owner).handleEvent(this.request, this.extras);
    }
}
