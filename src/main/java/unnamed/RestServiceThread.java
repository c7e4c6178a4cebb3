/*
 * A named service thread whose waitFor delegates to a Waiter over the store that the subclass
 * supplies.
 */
package unnamed;

public abstract class RestServiceThread extends ServiceThread {
    public RestServiceThread() {
        super("thread-InstantRestService");
    }

    public abstract RequestStore getStore();

    @Override // unnamed.ServiceThread
    public final boolean waitFor(long millis) {
        RequestStore store = this.getStore();
        // A new Waiter is built on each call.
        return new RequestStore.Waiter(store).await(this, millis);
    }
}
