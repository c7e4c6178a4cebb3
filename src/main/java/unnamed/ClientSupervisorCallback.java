/*
 * Handles the supervisor's Handler messages, which only look up and act on records in the shared
 * connections map. Message 0 drops an idle record, unbinding it first if it is still bound.
 * Message 1 reports a binding that timed out as disconnected. Both branches lock the same map and
 * find the record by the ConnectionKey carried in message.obj. Any other message code is left
 * unhandled.
 */
package unnamed;

import android.content.ComponentName;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public final class ClientSupervisorCallback implements Handler.Callback {
    public final ConnectionSupervisor supervisor;

    /**
     * The second parameter is ignored.
     */
    public ClientSupervisorCallback(ConnectionSupervisor supervisor, SupervisorMarker unused) {
        this.supervisor = supervisor;
    }

    @Override
    public final boolean handleMessage(Message message) {
        int what = message.what;
        if (what != 0) {
            if (what != 1) {
                // Returning false lets the Handler fall back to its own handleMessage for unknown
                // codes.
                return false;
            }
            // Binding timed out: report the connection as disconnected
            synchronized (ConnectionSupervisor.getConnections(supervisor)) {
                ConnectionKey key = (ConnectionKey) message.obj;
                ServiceConnectionRecord handler = (ServiceConnectionRecord) ConnectionSupervisor.getConnections(supervisor).get(key);
                // Only a record whose getState() returns 3 is reported; a missing record or any
                // other state is left alone.
                if (handler != null && handler.getState() == 3) {
                    Log.e("GmsClientSupervisor", "Timeout waiting for ServiceConnection callback " + key,
                            new Exception());
                    // The component name is taken from the record first, then from the key, and
                    // last it is built from the key's package name with the class "unknown". The
                    // package name must then be non-null.
                    ComponentName name = handler.getComponentName();
                    if (name == null) {
                        name = key.getComponentName();
                    }
                    if (name == null) {
                        String packageName = key.getPackageName();
                        NullChecks.checkNotNull(packageName);
                        name = new ComponentName(packageName, "unknown");
                    }
                    handler.onServiceDisconnected(name);
                }
            }
            return true;
        }
        // Drops an idle connection, unbinding it first if it is still bound
        synchronized (ConnectionSupervisor.getConnections(supervisor)) {
            ConnectionKey key = (ConnectionKey) message.obj;
            ServiceConnectionRecord handler = (ServiceConnectionRecord) ConnectionSupervisor.getConnections(supervisor).get(key);
            // A record that is absent or not idle when the message arrives is kept in the map.
            if (handler != null && handler.isIdle()) {
                if (handler.isBound()) {
                    handler.unbind("GmsClientSupervisor");
                }
                ConnectionSupervisor.getConnections(supervisor).remove(key);
            }
        }
        return true;
    }
}
