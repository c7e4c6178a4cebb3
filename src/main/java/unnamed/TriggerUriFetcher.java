/*
 * Gets trigger URIs for an event from the service's remote and stores them in resultRef. All of
 * run holds resultRef's monitor and calls notify in finally. A waiting thread therefore wakes on
 * success, on a missing remote and on an exception. On failure, resultRef keeps its previous
 * value.
 */
package unnamed;

import com.google.android.gms.common.internal.Preconditions;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Runnable that obtains trigger URIs into the shared reference and always notifies waiters on it.
 */
public final class TriggerUriFetcher implements Runnable {
	public final AtomicReference resultRef;
	public final Event event;
	public final Bundle extras;
	public final MeasurementService service;

	public TriggerUriFetcher(MeasurementService measurementService, AtomicReference atomicReference, Event event, Bundle bundle) {
		this.resultRef = atomicReference;
		this.event = event;
		this.extras = bundle;
		this.service = measurementService;
	}


	@Override
	public final void run() {
		synchronized (this.resultRef) {
			try {
				final MeasurementRemote remote = MeasurementService.getRemote(this.service);
				if (remote == null) {
					this.service.getLogger().error().log("Failed to get trigger URIs; not connected to service");
					return;
				}
				// A null event throws NullPointerException here. It escapes run only after the
				// finally block has notified.
				Preconditions.checkNotNull(this.event);
				this.resultRef.set(remote.getTriggerUris(this.event, this.extras));
				MeasurementService.onRemoteUsed(this.service);
			} catch (final RemoteException e) {
				this.service.getLogger().error().logWithArg("Failed to get trigger URIs; remote exception", e);
			} finally {
				// notify wakes one waiting thread, and it may be called only because the monitor
				// is held.
				this.resultRef.notify();
			}
		}
	}
}
