/*
 * Reads one snapshot of the data network type, LTE or NR signal strength and last GPS location one
 * second after start, and delivers it on the main thread. Calling start again cancels a pending
 * read and schedules a new one; stop cancels it.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import android.telephony.CellSignalStrengthLte
import android.telephony.CellSignalStrengthNr
import android.telephony.TelephonyManager
import com.pelvatix.echo.data.model.GeoLocation

/**
 * Reads the network state (type, signal, last location) shortly after start and hands it to the
 * callback on the main thread.
 */
class MeasurementCollector {
    private val handler = Handler(Looper.getMainLooper())

    fun start(context: Context, callback: (Measurement) -> Unit) {
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({ callback(read(context)) }, 1000L)
    }

    fun stop() = handler.removeCallbacksAndMessages(null)

    @SuppressLint("MissingPermission")
    private fun read(context: Context): Measurement {
        val now = System.currentTimeMillis()
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        val type = try { tm?.dataNetworkType ?: 0 } catch (e: SecurityException) { 0 }
        // Takes the RSRP of the first LTE or NR cell signal found. Other technologies are skipped,
        // and the value stays null when none matches.
        val rsrp = tm?.signalStrength?.cellSignalStrengths?.firstNotNullOfOrNull {
            when (it) {
                is CellSignalStrengthLte -> it.rsrp
                is CellSignalStrengthNr -> it.ssRsrp
                else -> null
            }
        }
        // A missing location permission gives a null location instead of failing the whole read;
        // having no last GPS fix also gives null.
        val location = try {
            (context.getSystemService(Context.LOCATION_SERVICE) as LocationManager?)
                ?.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                ?.let { GeoLocation(it.latitude, it.longitude) }
        } catch (e: SecurityException) {
            null
        }
        // One network measurement is recorded with the snapshot's own timestamp, and the network
        // type code is turned into a Rat name.
        return Measurement(now, listOf(NetworkMeasurement(now, Rat.fromNetworkType(type).name, rsrp)), location)
    }
}
