/*
 * Runs one session step through a Processor's delegate, calling prepare first every time.
 */
package unnamed;

public final class SessionRunnable implements Runnable {

    public final SyncRequest session;

    public final Event listener;

    public final Processor owner;

    public SessionRunnable(Processor owner, SyncRequest session, Event listener) {
        this.session = session;
        this.listener = listener;
        this.owner=owner;
    }

    @Override
    public final void run() {
        Processor.getDelegate(owner).prepare();

        // A session with no state value is started; any other session is resumed with the same
        // listener.
        if (session.state.getValue() == null) {
            Processor.getDelegate(owner).startSession(session, listener);
        } else {
            Processor.getDelegate(owner).resumeSession(session, listener);
        }
    }
}
