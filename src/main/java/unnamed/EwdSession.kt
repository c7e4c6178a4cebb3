package unnamed

import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import com.pelvatix.mips.venuemgmt.ewd.EwdActiveEventReceiver
import java.io.Closeable

/**
 * One pass of the EWD in-progress check, run on plan, data-SIM, boot and update events. EWD is in
 * progress while the data SIM is a carrier SIM: then EwdActiveEventReceiver is registered for the
 * Wi-Fi and connectivity broadcasts (which reach only receivers registered at run time) and the
 * current connectivity is taken; otherwise the receiver is unregistered and the state cleared.
 */
class EwdSession(private val context: Context) : Closeable {

    suspend fun process(context: Context, entryPoint: EntryPoint) {
        val inProgress = isCarrierDataSim(context)
        Logger.info(TAG, "process - entryPoint:$entryPoint inProgress:$inProgress")
        EwdEventProcessor.setInProgress(context, inProgress)
        if (inProgress) {
            register(context.applicationContext)
            EwdEventProcessor.onConnectivityChange(context, entryPoint)
        } else {
            unregister(context.applicationContext)
        }
    }

    override fun close() {
        Logger.debug(TAG, "close - session ended (receiver registered:${activeReceiver != null})")
    }

    private fun isCarrierDataSim(context: Context): Boolean {
        var tm = context.getSystemService(TelephonyManager::class.java) ?: return false
        val dataSubId = SubscriptionManager.getDefaultDataSubscriptionId()
        if (dataSubId != SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
            tm = tm.createForSubscriptionId(dataSubId)
        }
        return CarrierSimHelper.isCarrierSim(context, tm)
    }

    companion object {
        private const val TAG = "EwdSession"

        /** The receiver registered while EWD is in progress; null when none is. */
        @Volatile
        @JvmStatic
        var activeReceiver: EwdActiveEventReceiver? = null

        @Synchronized
        private fun register(appContext: Context) {
            if (activeReceiver != null) {
                return
            }
            val filter = IntentFilter().apply {
                addAction(ConnectivityManager.CONNECTIVITY_ACTION)
                addAction("com.pelvatix.net.CONNECTIVITY_CHANGE")
                addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
            }
            val receiver = EwdActiveEventReceiver()
            // the carrier's connectivity broadcast comes from another app
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                appContext.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
            } else {
                appContext.registerReceiver(receiver, filter)
            }
            activeReceiver = receiver
            Logger.info(TAG, "register - active event receiver registered")
        }

        @Synchronized
        private fun unregister(appContext: Context) {
            val receiver = activeReceiver ?: return
            activeReceiver = null
            try {
                appContext.unregisterReceiver(receiver)
            } catch (e: IllegalArgumentException) {
                Logger.warn(TAG, "unregister - receiver was not registered")
            }
            Logger.info(TAG, "unregister - active event receiver unregistered")
        }
    }
}
