package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.telephony.TelephonyCallback
import android.telephony.TelephonyDisplayInfo
import android.telephony.TelephonyManager
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.Serializable

// ---- MVSI scheduled collectors and the speed test: the collector contract, the measurement and its store,
// and the probes against the speed-test and ping servers.

/** What a collector's run produced; the collector that made it stores it. */
interface CollectedData

/** Where and when a collection ran. */
@Serializable
data class CollectionMetadata(val timestamp: Long, val location: GeoPoint, val servingCells: List<CellSnapshot> = emptyList())

/** The device data a collection is tagged with. */
class CollectedDataStore(private val context: Context) {
    /** The run's metadata; null without a location (the [timeout] and [tag] are LocationClient's). */
    suspend fun readData(timeout: Int, tag: String): CollectionMetadata? {
        val location = LocationClient(context).getLocation(timeout, tag) ?: return null
        val cells = DataCache().collect(context, tag, 60_000L, 10)
        return CollectionMetadata(System.currentTimeMillis(), location, cells.primaryItems())
    }
}

/** A scheduled collector: whether it can run here, and one collection under the day's key. */
interface CollectorSource {
    suspend fun requirementsMet(): Boolean

    suspend fun collect(key: String, metadata: CollectionMetadata): CollectedData?
}

/** A collector that checks the device before it runs; runs at its schedule's interval. */
interface DataCollector : CollectorSource {
    suspend fun checkAvailability(): Boolean

    override suspend fun requirementsMet(): Boolean = checkAvailability()

    fun getApplicationContext(): Context

    /** The collector's interval in the schedule (0 when it is not scheduled). */
    fun intervalMillis(): Long = PeriodicScheduler.loadSchedule(getApplicationContext()).workers
        .firstOrNull { it.workerClass == javaClass.name }?.let { it.intervalMinutes * 60_000L } ?: 0L
}

object DeviceSupport {
    /** The test binds the process to the cellular network (API 23). */
    fun isSpeedTestSupported(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

    /** TelephonyCallback's display info (5G NSA / mmWave) can be listened to (API 31). */
    fun hasNetworkTypeListener(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
}

/** Technology and generation of the data network; the order is from the oldest. */
enum class RadioAccessTechnology {
    TWO_G, THREE_G, FOUR_G, FIVE_G_NSA, FIVE_G_NSA_MMWAVE, FIVE_G_SA;

    companion object {
        fun fromNetworkType(type: Int): RadioAccessTechnology? = when (Rat.fromNetworkType(type)) {
            Rat.GSM, Rat.CDMA -> TWO_G
            Rat.UMTS -> THREE_G
            Rat.LTE -> FOUR_G
            Rat.NR -> FIVE_G_SA
            else -> null
        }
    }
}

/** The data network type (TelephonyManager.NETWORK_TYPE_*), which needs READ_PHONE_STATE from Android 11. */
class NetworkTypeReader {
    @SuppressLint("MissingPermission")
    fun getNetworkType(context: Context): Int {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
            ?: return TelephonyManager.NETWORK_TYPE_UNKNOWN
        return try {
            tm.dataNetworkType
        } catch (e: SecurityException) {
            TelephonyManager.NETWORK_TYPE_UNKNOWN
        }
    }
}

/** The first display info the modem reports, which tells 5G NSA and mmWave from plain LTE. */
class NetworkTypeListener {
    @SuppressLint("MissingPermission", "NewApi")
    suspend fun awaitNetworkType(context: Context, tag: String, timeoutMs: Long): RadioAccessTechnology? {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager? ?: return null
        return withTimeoutOrNull(timeoutMs) {
            suspendCancellableCoroutine { cont ->
                val callback = object : TelephonyCallback(), TelephonyCallback.DisplayInfoListener {
                    override fun onDisplayInfoChanged(info: TelephonyDisplayInfo) {
                        tm.unregisterTelephonyCallback(this)
                        if (cont.isActive) cont.resume(fromDisplayInfo(info))
                    }
                }
                try {
                    tm.registerTelephonyCallback(Runnable::run, callback)
                } catch (e: SecurityException) {
                    Logger.error(tag, "No permission for the display info")
                    cont.resume(null)
                    return@suspendCancellableCoroutine
                }
                cont.invokeOnCancellation { tm.unregisterTelephonyCallback(callback) }
            }
        }
    }

    private fun fromDisplayInfo(info: TelephonyDisplayInfo): RadioAccessTechnology? = when (info.overrideNetworkType) {
        TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA -> RadioAccessTechnology.FIVE_G_NSA
        TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_ADVANCED -> RadioAccessTechnology.FIVE_G_NSA_MMWAVE
        else -> RadioAccessTechnology.fromNetworkType(info.networkType)
    }
}

class NetworkWrapperException(message: String) : Exception(message)

/**
 * The speed-test server (preference `speed_test_url`, default string mvsi_speed_test_url) and the ping
 * server (preference `ping_address`, host:port, default mvsi_ping_address; blank = no ping).
 */
class NetworkWrapper(context: Context) {
    private val speedTestUrl: String
    private val ping: String

    init {
        val prefs = context.getSharedPreferences("mvsi_prefs", Context.MODE_PRIVATE)
        speedTestUrl = prefs.getString("speed_test_url", null) ?: context.getString(R.string.mvsi_speed_test_url)
        ping = prefs.getString("ping_address", null) ?: context.getString(R.string.mvsi_ping_address)
        if (!speedTestUrl.startsWith("http://") && !speedTestUrl.startsWith("https://")) {
            throw NetworkWrapperException("No speed test server: '$speedTestUrl'")
        }
    }

    fun isPingAvailable(): Boolean = ping.isNotBlank()

    fun pingAddress(): String = ping

    fun speedTestAddress(): String = speedTestUrl

    companion object {
        fun setServers(context: Context, speedTestUrl: String, pingAddress: String) =
            context.getSharedPreferences("mvsi_prefs", Context.MODE_PRIVATE).edit()
                .putString("speed_test_url", speedTestUrl).putString("ping_address", pingAddress).apply()
    }
}

/** Round-trip time and its variation, in ms. */
data class PingResult(val latency: Long?, val jitter: Long?)

/** Ping (TCP connect time), download (bandwidth) and upload (throughput) against the servers, in Mbit/s. */
class SpeedTest {
    suspend fun measurePing(address: String): PingResult? = withContext(Dispatchers.IO) {
        val host = address.substringBeforeLast(':')
        val port = address.substringAfterLast(':').toIntOrNull() ?: 80
        val times = try {
            List(PINGS) {
                val start = System.nanoTime()
                Socket().use { it.connect(InetSocketAddress(host, port), TIMEOUT_MS) }
                (System.nanoTime() - start) / 1_000_000
            }
        } catch (e: Exception) {
            Logger.error("SpeedTest", "Ping to $address failed: $e")
            return@withContext null
        }
        val jitter = times.zipWithNext { a, b -> Math.abs(b - a) }.average().toLong()
        PingResult(times.average().toLong(), jitter)
    }

    suspend fun measureBandwidth(context: Context, url: String): Double? = withContext(Dispatchers.IO) {
        try {
            val start = System.nanoTime()
            val read = download(url, DOWNLOAD_BYTES) { true }
            mbps(read, System.nanoTime() - start)
        } catch (e: Exception) {
            Logger.error("SpeedTest", "Download from $url failed: $e")
            null
        }
    }

    suspend fun measureThroughput(context: Context, url: String): Double? = withContext(Dispatchers.IO) {
        try {
            val start = System.nanoTime()
            val connection = URL(url + "upload").openConnection() as HttpURLConnection
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            connection.doOutput = true
            connection.setFixedLengthStreamingMode(UPLOAD_BYTES)
            connection.outputStream.use { out ->
                val buffer = ByteArray(64 * 1024)
                var left = UPLOAD_BYTES
                while (left > 0) {
                    val n = minOf(left, buffer.size)
                    out.write(buffer, 0, n)
                    left -= n
                }
            }
            val code = connection.responseCode
            connection.disconnect()
            if (code != 200) null else mbps(UPLOAD_BYTES.toLong(), System.nanoTime() - start)
        } catch (e: Exception) {
            Logger.error("SpeedTest", "Upload to $url failed: $e")
            null
        }
    }

    companion object {
        private const val PINGS = 5
        private const val TIMEOUT_MS = 10_000
        private const val DOWNLOAD_BYTES = 2_000_000L
        private const val UPLOAD_BYTES = 1_000_000

        fun mbps(bytes: Long, nanos: Long): Double = bytes * 8.0 * 1000.0 / maxOf(nanos, 1L)

        /** GETs [bytes] from the server's /download, handing the running byte count to [onChunk]; gives the bytes read. */
        fun download(url: String, bytes: Long, onChunk: (Long) -> Boolean): Long {
            val connection = URL(url + "download?bytes=" + bytes).openConnection() as HttpURLConnection
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            var read = 0L
            try {
                connection.inputStream.use { input ->
                    val buffer = ByteArray(16 * 1024)
                    while (true) {
                        val n = input.read(buffer)
                        if (n < 0) break
                        read += n
                        if (!onChunk(read)) break
                    }
                }
            } finally {
                connection.disconnect()
            }
            return read
        }
    }
}

class RunnerResult(val samples: List<Double>, val timestamps: List<Long>)

/** The download speed over time: [count] samples, one per SAMPLE_BYTES read, for at most [maxMillis]. */
class SpeedTestRunner {
    suspend fun run(context: Context, tag: String, maxMillis: Long, count: Int): RunnerResult = withContext(Dispatchers.IO) {
        val samples = ArrayList<Double>()
        val timestamps = ArrayList<Long>()
        val url = try {
            NetworkWrapper(context).speedTestAddress()
        } catch (e: NetworkWrapperException) {
            return@withContext RunnerResult(samples, timestamps)
        }
        val start = System.nanoTime()
        var last = start
        try {
            SpeedTest.download(url, SAMPLE_BYTES * count) { read ->
                if (read >= SAMPLE_BYTES * (samples.size + 1)) {
                    val now = System.nanoTime()
                    samples.add(SpeedTest.mbps(SAMPLE_BYTES, now - last))
                    timestamps.add(System.currentTimeMillis())
                    last = now
                }
                samples.size < count && (System.nanoTime() - start) / 1_000_000 < maxMillis
            }
        } catch (e: Exception) {
            Logger.error(tag, "Speed samples stopped: $e")
        }
        RunnerResult(samples, timestamps)
    }

    companion object {
        const val SAMPLE_BYTES = 64 * 1024L
    }
}

/** One speed test: RAT (RadioAccessTechnology ordinal), upload and download (Mbit/s), ping and jitter (ms), the download samples. */
@Serializable
data class SpeedTestMeasurement(
    val rat: Int,
    val throughput: Double,
    val bandwidth: Double,
    val latency: Long?,
    val jitter: Long?,
    val samples: List<Double>,
    val timestamps: List<Long>,
    val interval: Long,
    val metadata: CollectionMetadata,
)

/** A day's speed tests (key yyyyMMdd). */
@Serializable
data class TransmissionValue(val key: String, val measurements: List<SpeedTestMeasurement>) : CollectedData

@Serializable
data class TransmissionData(val transmission: List<TransmissionValue> = emptyList())

val Context.transmissionDataStore: MvsiStore<TransmissionData>
    get() = store(this, "transmission", TransmissionData.serializer(), TransmissionData())

object TransmissionFilter {
    /** The days of the last week. */
    fun filter(entries: List<TransmissionValue>, context: Context): List<TransmissionValue> {
        val oldest = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(System.currentTimeMillis() - 7 * 86_400_000L)
        return entries.filter { it.key >= oldest }
    }
}

object TransmissionLookup {
    fun findByKey(entries: List<TransmissionValue>, key: String): Pair<Int, TransmissionValue>? =
        entries.indexOfFirst { it.key == key }.takeIf { it >= 0 }?.let { it to entries[it] }
}
