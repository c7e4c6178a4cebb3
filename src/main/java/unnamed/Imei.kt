package unnamed

import android.content.Context
import android.telephony.TelephonyManager

/**
 * The device IMEI: the one set through EchoAPI, else the phone's own where the app may read it.
 */
object Imei {
    @JvmStatic
    fun get(context: Context): String? {
        EchoPreferences.getString(context, "imei", null)?.takeIf { it.isNotEmpty() }?.let { return it }
        return try {
            (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?)?.imei
        } catch (e: SecurityException) {
            null
        }
    }

    @JvmStatic
    fun getImei(context: Context): String? = get(context)

    /** The MDN set through EchoAPI, which the reports carry as the device id. */
    @JvmStatic
    fun getDeviceId(context: Context): String = EchoPreferences.getString(context, "mdn", null) ?: ""
}
