/*
 * Runnable that, when run, reports a disconnection of the given component for the connection's
 * service to MeasurementService.
 */
package unnamed;

import android.content.ComponentName;

public final class ServiceUnbindTask implements Runnable {
    public final ComponentName componentName;
    public final MeasurementServiceConnection connection;

    public ServiceUnbindTask(MeasurementServiceConnection connection, ComponentName componentName) {
        this.componentName = componentName;
        this.connection = connection;
    }

    @Override
    public final void run() {
        MeasurementService.onServiceDisconnected(this.connection.service, this.componentName);
    }
}
