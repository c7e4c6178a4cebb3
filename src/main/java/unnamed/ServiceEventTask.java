/*
 * Runnable that stores a listener, app id and origin and, when run, passes them to O on the object
 * reached through the service's c.M().
 */
package unnamed;

import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;

public final class ServiceEventTask implements Runnable {
    public final ResponseCallback listener;
    public final String appId;
    public final String origin;
    public final AppMeasurementDynamiteService service;

    /**
     * The constructor only stores its arguments; nothing is called until run.
     */
    public ServiceEventTask(AppMeasurementDynamiteService service, ResponseCallback listener, String appId, String origin) {
        this.listener = listener;
        this.appId = appId;
        this.origin = origin;
        this.service = service;
    }

    @Override
    public final void run() {
        this.service.c.M().O(this.listener, this.appId, this.origin);
    }
}
