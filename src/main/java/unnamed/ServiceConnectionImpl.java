/*
 * Receives the platform's bind and unbind callbacks for a ServiceClient, logs each one, and
 * reposts it as a task on the owner's handler. The owner therefore handles connection changes on
 * that handler's thread, not inside the callback itself.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public final class ServiceConnectionImpl implements ServiceConnection {

    public final ServiceClient owner;

    public ServiceConnectionImpl(ServiceClient owner, ConnectionToken token) {
        this.owner = owner;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        ServiceClient.getLogger(owner).debug("ServiceConnectionImpl.onServiceConnected(%s)", componentName);
        // The binder goes into the task, so the owner receives it only once the task runs.
        owner.getHandler().post(new ConnectedTask(this, iBinder));
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
        ServiceClient.getLogger(owner).debug("ServiceConnectionImpl.onServiceDisconnected(%s)", componentName);
        owner.getHandler().post(new DisconnectedTask(this));
    }
}
