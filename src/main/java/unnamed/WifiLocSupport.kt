package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.net.TrafficStats
import android.net.wifi.ScanResult
import android.net.wifi.WifiInfo
import android.telephony.CellIdentityGsm
import android.telephony.CellIdentityLte
import android.telephony.CellIdentityNr
import android.telephony.CellIdentityWcdma
import android.telephony.TelephonyManager
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.google.gson.reflect.TypeToken
import java.io.File
import java.security.MessageDigest
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

// ---- wifiloc (Wi-Fi session logging) support

private fun wifiPrefs(context: Context) = context.getSharedPreferences("wifiloc_prefs", Context.MODE_PRIVATE)

/** The Wi-Fi session state kept between broadcasts. */
object WifiPrefs {
    fun getState(c: Context): String = wifiPrefs(c).getString("state", "DISCONNECTED")!!
    fun setState(c: Context, v: String) = wifiPrefs(c).edit().putString("state", v).apply()
    fun getStateTimestamp(c: Context): Long = wifiPrefs(c).getLong("state_timestamp", 0L)
    fun setStateTimestamp(c: Context, v: Long) = wifiPrefs(c).edit().putLong("state_timestamp", v).apply()
    fun getEventId(c: Context): String? = wifiPrefs(c).getString("event_id", null)
    fun setEventId(c: Context, v: String?) = wifiPrefs(c).edit().putString("event_id", v).apply()
    fun getLastKnownSsid(c: Context): String? = wifiPrefs(c).getString("ssid", null)
    fun setLastKnownSsid(c: Context, v: String?) = wifiPrefs(c).edit().putString("ssid", v).apply()
    fun getLastKnownBssid(c: Context): String? = wifiPrefs(c).getString("bssid", null)
    fun setLastKnownBssid(c: Context, v: String?) = wifiPrefs(c).edit().putString("bssid", v).apply()
    fun getLastKnownDid(c: Context): String? = wifiPrefs(c).getString("did", null)
    fun setLastKnownDid(c: Context, v: String?) = wifiPrefs(c).edit().putString("did", v).apply()
    fun getRxBytes(c: Context): Long = wifiPrefs(c).getLong("rx", 0L)
    fun setRxBytes(c: Context, v: Long) = wifiPrefs(c).edit().putLong("rx", v).apply()
    fun getTxBytes(c: Context): Long = wifiPrefs(c).getLong("tx", 0L)
    fun setTxBytes(c: Context, v: Long) = wifiPrefs(c).edit().putLong("tx", v).apply()
    fun getConnectedTimestamp(c: Context): Long = wifiPrefs(c).getLong("connected_at", 0L)
    fun setConnectedTimestamp(c: Context, v: Long) = wifiPrefs(c).edit().putLong("connected_at", v).apply()
    fun getUuid(c: Context): String? = wifiPrefs(c).getString("uuid", null)
    fun setUuid(c: Context, v: String) = wifiPrefs(c).edit().putString("uuid", v).apply()
    fun getLastUploadTime(c: Context): Long = wifiPrefs(c).getLong("last_upload", 0L)
    fun setLastUploadTime(c: Context, v: Long) = wifiPrefs(c).edit().putLong("last_upload", v).apply()
}

/** The receiver's last broadcast; the "saved" event is the session state DataCollector last recorded. */
class NetworkStateHelper {
    fun loadLastBroadcastTime(c: Context): Long = wifiPrefs(c).getLong("last_broadcast_time", 0L)
    fun saveBroadcastTime(c: Context, v: Long) = wifiPrefs(c).edit().putLong("last_broadcast_time", v).apply()
    fun loadLastEvent(c: Context): String? = wifiPrefs(c).getString("last_event", null)
    fun saveLastEvent(c: Context, v: String) = wifiPrefs(c).edit().putString("last_event", v).apply()
    fun loadSavedEvent(c: Context): String = WifiPrefs.getState(c)
    fun loadSavedEventTime(c: Context): Long = WifiPrefs.getStateTimestamp(c)

    companion object {
        @JvmField
        val instance = NetworkStateHelper()
    }
}

object StringUtils {
    @JvmStatic
    fun equals(a: String?, b: String?): Boolean = a == b
}

object HashUtil {
    fun hash(value: String): String =
        MessageDigest.getInstance("SHA-256").digest(value.toByteArray()).joinToString("") { "%02x".format(it) }
}

data class WifiEvent(val timestamp: Long, val event: String, val bssid: String?, val ssid: String?)

data class AccessPointData(val bssid: String?, val ssid: String?, val frequency: Int, val level: Int, val capabilities: String?) {
    constructor(r: ScanResult) : this(r.BSSID, r.SSID, r.frequency, r.level, r.capabilities)
}

data class ScanResultData(val bssid: String?, val ssid: String?, val frequency: Int, val level: Int) {
    constructor(r: ScanResult) : this(r.BSSID, r.SSID, r.frequency, r.level)
}

data class LocationData(val latitude: Double, val longitude: Double, val accuracy: Float, val time: Long) {
    constructor(l: Location) : this(l.latitude, l.longitude, l.accuracy, l.time)
}

data class WifiConnectedInfo(
    val ssid: String?, val bssid: String?, val rssi: Int, val linkSpeed: Int, val frequency: Int,
    val scanCount: Int?, val accessPoint: AccessPointData?,
)

data class WifiDisconnectedInfo(val ssid: String?, val bssid: String?, val durationMillis: Long, val rxBytes: Long, val txBytes: Long)

object WifiInfoParser {
    fun parseConnected(info: WifiInfo, scanCount: Int?, ap: AccessPointData?) =
        WifiConnectedInfo(info.ssid, info.bssid, info.rssi, info.linkSpeed, info.frequency, scanCount, ap)

    /** The session that ends: its length and the Wi-Fi bytes moved since it began. */
    fun parseDisconnected(c: Context, timestamp: Long) = WifiDisconnectedInfo(
        WifiPrefs.getLastKnownSsid(c), WifiPrefs.getLastKnownBssid(c),
        timestamp - WifiPrefs.getConnectedTimestamp(c),
        TrafficStats.getTotalRxBytes() - TrafficStats.getMobileRxBytes() - WifiPrefs.getRxBytes(c),
        TrafficStats.getTotalTxBytes() - TrafficStats.getMobileTxBytes() - WifiPrefs.getTxBytes(c),
    )

    fun clearStoredInfo(c: Context) {
        WifiPrefs.setEventId(c, null)
        WifiPrefs.setLastKnownSsid(c, null)
        WifiPrefs.setLastKnownBssid(c, null)
        WifiPrefs.setLastKnownDid(c, null)
    }
}

data class WifiScanEventData(
    val timestamp: Long, val cellId: String?, val trigger: String, val location: LocationData?, val scans: List<ScanResultData>?,
)

data class WifiConnectEventData(
    val timestamp: Long, val sessionId: String, val type: EventType, val did: String, val cellId: String?,
    val captivePortal: Boolean, val ipAddress: String, val wifi: WifiConnectedInfo, val location: LocationData?,
)

data class WifiDisconnectEventData(
    val timestamp: Long, val sessionId: String, val type: EventType, val did: String, val cellId: String?,
    val reason: String, val wifi: WifiDisconnectedInfo,
)

/** All recorded Wi-Fi events, kept as one JSON list until uploaded. */
class WifiEventRepository(private val context: Context) {
    private val file get() = File(context.filesDir, "wifiloc/events.json")

    fun saveScanEvent(e: WifiScanEventData) = save("scan", e)
    fun saveConnectEvent(e: WifiConnectEventData) = save("connect", e)
    fun saveDisconnectEvent(e: WifiDisconnectEventData) = save("disconnect", e)

    fun pending(): List<Map<String, Any?>> = synchronized(lock) {
        if (!file.exists()) emptyList() else gson.fromJson(file.readText(), listType) ?: emptyList()
    }

    fun clear(count: Int) = synchronized(lock) {
        val rest = pending().drop(count)
        file.writeText(gson.toJson(rest))
    }

    private fun save(kind: String, event: Any): Result<Unit> = runCatching {
        synchronized(lock) {
            val list = pending().toMutableList()
            list.add(mapOf("kind" to kind, "event" to gson.toJsonTree(event)))
            file.parentFile?.mkdirs()
            file.writeText(gson.toJson(list))
        }
    }

    companion object {
        private val lock = Any()
        // Numbers are read back as the events hold them: whole numbers as Long, others as Double
        // (Gson's default reads every number of a Map<String, Any?> as a Double).
        private val gson = GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
        private val listType = object : TypeToken<List<Map<String, Any?>>>() {}.type
    }
}

@SuppressLint("MissingPermission")
class LocationProvider(private val context: Context) {
    fun getCurrentLocation(): Location? {
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager? ?: return null
        return try {
            lm.allProviders.mapNotNull { lm.getLastKnownLocation(it) }.maxByOrNull { it.time }
        } catch (e: SecurityException) {
            null
        }
    }
}

class CellIdProvider {
    @SuppressLint("MissingPermission")
    fun getCellId(context: Context): Long? {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager? ?: return null
        val cell = try { tm.allCellInfo.orEmpty().firstOrNull { it.isRegistered } } catch (e: SecurityException) { null } ?: return null
        return when (val id = cell.cellIdentity) {
            is CellIdentityLte -> id.ci.toLong()
            is CellIdentityGsm -> id.cid.toLong()
            is CellIdentityWcdma -> id.cid.toLong()
            is CellIdentityNr -> id.nci
            else -> null
        }
    }
}

/** Adds the app's identity to the IP-echo requests. */
class RequestInterceptor(private val context: Context) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): okhttp3.Response =
        chain.proceed(chain.request().newBuilder().header("User-Agent", "wifiloc/" + context.packageName).build())
}

data class IpResponse(val ip: String?)

interface IpApi {
    @GET("ip")
    suspend fun getIpAddress(): Response<IpResponse>
}

interface ConnectivityApi {
    @GET("generate_204")
    suspend fun get204(): Response<Void>
}

interface UploadApi {
    @POST("wifiloc/events")
    suspend fun upload(@Body events: @JvmSuppressWildcards List<Map<String, Any?>>): Response<Void>
}

/** The wifiloc servers; each base URL is a preference with a resource default. */
object ApiClient {
    private fun retrofit(url: String, client: OkHttpClient = OkHttpClient()) =
        Retrofit.Builder().baseUrl(url).client(client).addConverterFactory(GsonConverterFactory.create()).build()

    private fun url(c: Context, key: String, res: Int) = wifiPrefs(c).getString(key, null) ?: c.getString(res)

    fun setUrls(c: Context, url: String) = wifiPrefs(c).edit()
        .putString("ip_api_url", url).putString("connectivity_api_url", url).putString("upload_api_url", url).apply()

    fun createIpApi(c: Context, interceptor: RequestInterceptor): IpApi =
        retrofit(url(c, "ip_api_url", R.string.wifiloclib_ip_api_url), OkHttpClient.Builder().addInterceptor(interceptor).build())
            .create(IpApi::class.java)

    fun createConnectivityApi(c: Context): ConnectivityApi =
        retrofit(url(c, "connectivity_api_url", R.string.wifiloclib_connectivity_api_url)).create(ConnectivityApi::class.java)

    fun createUploadApi(c: Context): UploadApi =
        retrofit(url(c, "upload_api_url", R.string.wifiloclib_upload_api_url)).create(UploadApi::class.java)
}

/** Uploads the recorded Wi-Fi events; an upload that failed is tried again on the next connection. */
class WifiLocManager private constructor() {
    suspend fun onConnected(context: Context) {
        if (wifiPrefs(context).getBoolean("upload_pending", false)) requestUpload(context)
    }

    suspend fun requestUpload(context: Context) {
        val repository = WifiEventRepository(context)
        val events = repository.pending()
        if (events.isEmpty()) return
        val ok = try {
            ApiClient.createUploadApi(context).upload(events).isSuccessful
        } catch (e: Exception) {
            Logger.e("WifiLocManager", "upload error: ${e.message}")
            false
        }
        if (ok) {
            repository.clear(events.size)
            WifiPrefs.setLastUploadTime(context, System.currentTimeMillis())
        }
        wifiPrefs(context).edit().putBoolean("upload_pending", !ok).apply()
    }

    companion object {
        private val manager = WifiLocManager()

        @JvmStatic
        fun getInstance(): WifiLocManager = manager
    }
}
