package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager

/** The RAT as the platform reports it, for when RatDetector has no answer. */
class RatResolver {
    fun isLostConnection(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return cm?.activeNetwork == null
    }

    @SuppressLint("MissingPermission")
    fun fallbackRat(context: Context): Rat {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager? ?: return Rat.UNKNOWN
        return try {
            Rat.fromNetworkType(tm.dataNetworkType)
        } catch (e: SecurityException) {
            Rat.UNKNOWN
        }
    }
}

/** Whether RatDetector is used before the fallback. */
object RatFeatures {
    fun isEnabled(): Boolean = true
}

/** Reads the RAT of the current data network; null when it is not known. */
class RatDetector {
    @SuppressLint("MissingPermission")
    suspend fun detect(context: Context, tag: String, resolver: RatResolver): Rat? {
        val rat = resolver.fallbackRat(context)
        EchoLog.debug(tag, "detected $rat")
        return rat.takeIf { it != Rat.UNKNOWN }
    }
}
