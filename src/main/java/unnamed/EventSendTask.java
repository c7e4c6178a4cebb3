/*
 * A Runnable that sends one event with an app name to the host's remote measurement service for
 * bundling, then hands the resulting bytes to the callback through the host's deliverer.
 */
package unnamed;

import android.os.RemoteException;

public final class EventSendTask implements Runnable {
    public final Event event;
    public final String appName;
    public final ResponseCallback callback;
    public final MeasurementService host;

    public EventSendTask(MeasurementService host, Event event, String appName, ResponseCallback callback) {
        super();
        this.event = event;
        this.appName = appName;
        this.callback = callback;
        this.host = host;
    }

    public void run() {
        // Stays null unless bundleEvent returns, so the callback gets null when no remote is
        // available or the call throws.
        byte[] result = null;
        try {
            MeasurementRemote remote = MeasurementService.getRemote(this.host);
            if(remote == null) {
                this.host.getLogger().error().log("Discarding data. Failed to send event to service to bundle");
            } else {
                result = remote.bundleEvent(this.event, this.appName);
                // Reached only after bundleEvent has returned.
                MeasurementService.onRemoteCallDone(this.host);
            }
        }
        catch(RemoteException e) {
            this.host.getLogger().error().logWith("Failed to send event to the service to bundle", e);
        }
        finally {
            // Placed in finally so the callback is notified on the success, missing-remote and
            // RemoteException paths alike.
            this.host.getDeliverer().deliver(this.callback, result);
        }
    }
}
