/*
 * An Android Service that reports its create, start, bind and destroy callbacks to a
 * ServiceLifecycleDispatcher. Observers of getLifecycle see the service's lifecycle through it.
 */
package unnamed

import android.app.Service
import android.content.Intent
import android.os.IBinder
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ServiceLifecycleDispatcher

/**
 * A [android.app.Service] implementation that provides its own [Lifecycle].
 */
abstract class LifecycleService : Service(), SdkCallbackRegistry {
    private val lifecycleRegistry = ServiceLifecycleDispatcher(this)

    override fun getLifecycle(): Lifecycle {
        return lifecycleRegistry.lifecycle
    }

    override fun onBind(intent: Intent): IBinder? {
        lifecycleRegistry.onServicePreSuperOnBind()
        // Returns null, so the service cannot be bound unless a subclass overrides this method.
        return null
    }

    override fun onCreate() {
        // The dispatcher is told before super runs, so observers receive the event ahead of the
        // platform callback.
        lifecycleRegistry.onServicePreSuperOnCreate()
        super.onCreate()
    }

    override fun onDestroy() {
        lifecycleRegistry.onServicePreSuperOnDestroy()
        super.onDestroy()
    }

    override fun onStart(intent: Intent?, startId: Int) {
        lifecycleRegistry.onServicePreSuperOnStart()
        super.onStart(intent, startId)
    }

    /**
     * The default Service.onStartCommand calls onStart, so the start event still reaches the
     * dispatcher through that override.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return super.onStartCommand(intent, flags, startId)
    }
}
