package unnamed;

public abstract class RestServiceThread extends ServiceThread {
    public RestServiceThread() {
        super("thread-InstantRestService");
    }

    public abstract RestStore getStore();

    @Override // unnamed.ServiceThread
    public final boolean waitFor(long millis) {
        RestStore store = this.getStore();
        // Waits on the store, with this thread passed in and millis as the limit.
        return new RestStore.Waiter(store).await(this, millis);
    }
}
