/*
 * Passes analytics calls from named origins to a measurement backend, dropping any property, event
 * or listener that the rule checks reject. One process-wide instance is built lazily under
 * double-checked locking, with a one-entry bundle that carries the stored data-collection default
 * when one exists. Listener bridges are kept per origin, and registerListener refuses an origin
 * that already has one.
 */
package unnamed;

import com.google.android.gms.common.internal.Preconditions;

import android.content.Context;
import android.os.Bundle;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AnalyticsEventRouter implements AnalyticsApi {
    /**
     * volatile so that the unlocked read in getInstance sees a fully built router.
     */
    public static volatile AnalyticsApi instance = null;
    public final MeasurementApi delegate;
    public final Map listeners;

    public AnalyticsEventRouter(MeasurementApi delegate) {
        Preconditions.checkNotNull(delegate);
        this.delegate = delegate;
        listeners = new ConcurrentHashMap();
    }

    public static AnalyticsApi getInstance(DeviceIdStore deviceIdStore, Context context, EventSubscriber subscriber) {
        Preconditions.checkNotNull(deviceIdStore);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(subscriber);
        Preconditions.checkNotNull(context.getApplicationContext());
        if (instance == null) {
            synchronized (AnalyticsEventRouter.class) {
                if (instance == null) {
                    Bundle bundle = new Bundle(1);
                    if (deviceIdStore.hasDataCollectionDefault()) {
                        subscriber.subscribe(DataCollectionEvent.class, Runnable::run, event -> {
                            throw null;
                        });
                        bundle.putBoolean("dataCollectionDefaultEnabled", deviceIdStore.isDataCollectionDefaultEnabled());
                    }
                    instance = new AnalyticsEventRouter(MeasurementTasks.create(context, null, null, null, bundle).getApi());
                }
            }
        }
        return instance;
    }

    @Override
    public void setProperty(String origin, String name, Object value) {
        if (!AnalyticsRules.isOriginAllowed(origin) || !AnalyticsRules.isPropertyAllowed(origin, name)) {
            return;
        }
        delegate.setProperty(origin, name, value);
    }

    @Override
    public AnalyticsApi.Handle registerListener(String origin, AnalyticsApi.Listener listener) {
        Preconditions.checkNotNull(listener);
        // Null means the origin was rejected or already has a bridge; only the origins fiam and
        // clx get a bridge, so any other allowed origin also gets null.
        if (!AnalyticsRules.isOriginAllowed(origin) || hasListeners(origin)) {
            return null;
        }
        MeasurementApi delegate = this.delegate;
        Object bridge = null;
        if ("fiam".equals(origin)) {
            bridge = new FiamEventBridge(delegate, listener);
        } else if ("clx".equals(origin)) {
            bridge = new ClxEventBridge(delegate, listener);
        }
        if (bridge == null) {
            return null;
        }
        listeners.put(origin, bridge);
        // The handle carries no state of its own; the bridge is kept in listeners.
        return new AnalyticsApi.Handle() {};
    }

    @Override
    public void logEvent(String origin, String name, Bundle bundle) {
        // A null bundle becomes an empty one so the rule checks and prepareEvent always have a
        // bundle to read.
        if (bundle == null) {
            bundle = new Bundle();
        }
        if (!AnalyticsRules.isOriginAllowed(origin) || !AnalyticsRules.isEventAllowed(name, bundle) || !AnalyticsRules.isEventAllowedForOrigin(origin, name, bundle)) {
            return;
        }
        AnalyticsRules.prepareEvent(origin, name, bundle);
        delegate.logEvent(origin, name, bundle);
    }

    public final boolean hasListeners(String origin) {
        // An empty origin never counts as having a listener.
        return !origin.isEmpty() && listeners.containsKey(origin) && listeners.get(origin) != null;
    }
}
