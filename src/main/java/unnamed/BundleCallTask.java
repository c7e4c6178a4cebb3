/*
 * Wraps a request and its Bundle extras as a Callable that, when run, has the owner's service
 * check readiness and then handle the request.
 */
package unnamed;

import android.os.Bundle;

import java.util.concurrent.Callable;

public final class BundleCallTask implements Callable {
    public final RequestInfo request;
    public final Bundle extras;
    public final Processor owner;

    public BundleCallTask(Processor owner, RequestInfo request, Bundle extras) {
        super();
        this.request = request;
        this.extras = extras;
        this.owner = owner;
    }

    public Object call() {
        // checkReady runs before handle, and the service is looked up again through the static
        // accessor for each step.
        Processor.getService(this.owner).checkReady();
        return Processor.getService(this.owner).handle(this.request, this.extras);
    }
}
