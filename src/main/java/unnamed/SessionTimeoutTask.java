/*
 * Runnable that stores a session timeout in milliseconds in the controller's preferences and
 * writes a debug log entry with that value.
 */
package unnamed;

public final class SessionTimeoutTask implements Runnable {
    public final long timeoutMillis;
    public final Controller session;

    public SessionTimeoutTask(Controller controller, long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
        this.session = controller;
    }

    @Override
    public final void run() {
        this.session.getPrefs().sessionTimeout.set(this.timeoutMillis);
        this.session.getLog().debug().log("Session timeout duration set", Long.valueOf(this.timeoutMillis));
    }
}
