/*
 * Runnable that fetches user properties for appId and propertyName from the remote measurement
 * connection and hands the result to callback as a Bundle. The finally block sends the bundle even
 * on the early return and after a RemoteException, so the callback then gets an empty Bundle. A
 * successful fetch resets the service's idle timer.
 */
package unnamed;

import android.os.Bundle;
import android.os.RemoteException;

public final class UserPropertyFetchTask implements Runnable {

  public final String appId;
  public final String propertyName;
  public final Event origin;
  public final boolean includeInternal;
  public final ResponseCallback callback;
  public final MeasurementService service;

  public UserPropertyFetchTask(MeasurementService service,
                               String appId,
                               String propertyName,
                               Event origin,
                               boolean includeInternal,
                               ResponseCallback callback) {

    this.appId = appId;
    this.propertyName = propertyName;
    this.origin = origin;
    this.includeInternal = includeInternal;
    this.callback = callback;
    this.service = service;
  }

  @Override
  public final void run() {

    // This empty Bundle is what the callback receives when no result arrives.
    Bundle bundle = new Bundle();

    try {
      MeasurementRemote remote = MeasurementService.getRemote(service);
      if (remote == null) {
        service.getLog().error()
          .log("Failed to get user properties; not connected to service", this.appId, this.propertyName);
        return;
      }

      // origin must be non-null before querying; the idle timer is reset only after the result
      // converts.
      ArgChecks.checkNotNull(origin);
      bundle = BundleUtils.toBundle(remote.getUserProperties(appId, propertyName, includeInternal, origin));
      MeasurementService.resetIdleTimer(service);

    } catch (RemoteException e) {
      service.getLog().error().log("Failed to get user properties; remote exception", this.appId, e);

    } finally {
      service.getUtils().sendBundle(this.callback, bundle);
    }
  }
}
