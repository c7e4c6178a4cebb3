/*
 * Enables or disables three manifest components (two receivers and a service) together through
 * PackageManager. While off, they receive no broadcasts and cannot be started.
 */
package unnamed

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import com.pelvatix.echo.receiver.CallDropReceiver
import com.pelvatix.echo.receiver.RatChangeReceiver
import com.pelvatix.echo.service.EventHandlerService

/**
 * Turns EchoLib's event receivers and services on or off.
 */
class EchoController {
    companion object {
        private val components = listOf(
            CallDropReceiver::class.java,
            RatChangeReceiver::class.java,
            EventHandlerService::class.java,
        )

        @JvmStatic
        fun setEnabled(context: Context, enabled: Boolean) {
            EchoLog.info("EchoController", "setEnabled: $enabled")
            val state = if (enabled) PackageManager.COMPONENT_ENABLED_STATE_ENABLED
            else PackageManager.COMPONENT_ENABLED_STATE_DISABLED
            for (component in components) {
                // DONT_KILL_APP keeps the app process running while each component's state
                // changes. The setting persists until it is set again.
                context.packageManager.setComponentEnabledSetting(
                    ComponentName(context, component), state, PackageManager.DONT_KILL_APP
                )
            }
        }
    }
}
