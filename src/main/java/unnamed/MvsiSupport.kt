package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.BatteryManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttException
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import java.io.File

// ---- MVSI (network-quality collection) support: settings, stores, readers and the MQTT transport.

private const val MVSI_PREFS = "mvsi_prefs"

private fun prefs(context: Context) = context.getSharedPreferences(MVSI_PREFS, Context.MODE_PRIVATE)

private fun today(): String = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Calendar.getInstance().time)

/** Build-time switches of the MVSI collection. */
object AppConfig {
    /** Call drops are published at once (ImmediatePublisherWorker) instead of being stored for the day. */
    @JvmField
    var SEND_EVENTS_IMMEDIATELY: Boolean = false

    /** RAT changes are read from TelephonyDisplayInfo instead of the broadcast's NetworkInfo. */
    @JvmField
    var USE_TELEPHONY_DISPLAY_INFO: Boolean = false
}

/** Actions of the platform broadcasts the EventReceiver listens to. */
object EventStrings {
    @JvmField
    val PHONE_STATE_MODIFY = R.string.mvsi_PHONE_STATE_MODIFY

    @JvmField
    val CONNECTIVITY_CHANGE = R.string.mvsi_CONNECTIVITY_CHANGE
}

/** Kinds of recorded events; the ordinal is what is stored and published. */
enum class EventType { CALL_DROP, CONNECTED, DISCONNECTED }

/** Daily event counter, collection consent and publish bookkeeping. */
object EventPreferences {
    fun isDataCollectionEnabled(context: Context): Boolean = prefs(context).getBoolean("data_collection_enabled", true)

    fun setDataCollectionEnabled(context: Context, enabled: Boolean) =
        prefs(context).edit().putBoolean("data_collection_enabled", enabled).apply()

    fun getLastEventDate(context: Context): String? = prefs(context).getString("last_event_date", null)

    fun setLastEventDate(context: Context, date: String) = prefs(context).edit().putString("last_event_date", date).apply()

    fun getEventCount(context: Context): Int = prefs(context).getInt("event_count", 0)

    fun setEventCount(context: Context, count: Int) = prefs(context).edit().putInt("event_count", count).apply()

    /** A publish is due once a day, or again after a failed one. */
    fun shouldPublish(context: Context): Boolean =
        MvsiAppState.isPublishFailed(context) || prefs(context).getString("last_publish_run", null) != today()
}

/** The MVSI install's own state: its id and whether the last publish failed. */
object MvsiAppState {
    fun getId(context: Context): String {
        val p = prefs(context)
        return p.getString("state_id", null) ?: UUID.randomUUID().toString().also {
            p.edit().putString("state_id", it).apply()
        }
    }

    fun setPublishFailed(context: Context, failed: Boolean) = prefs(context).edit().putBoolean("publish_failed", failed).apply()

    fun isPublishFailed(context: Context): Boolean = prefs(context).getBoolean("publish_failed", false)
}

object SdkChecks {
    fun isAtLeastR(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
}

object SdkVersion {
    fun isAtLeastP(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
}

/** RAT of a NetworkInfo subtype (TelephonyManager.NETWORK_TYPE_*). */
enum class RatType {
    GSM, UMTS, CDMA, LTE, NR;

    companion object {
        fun fromSubtype(subtype: Int): RatType? = when (Rat.fromNetworkType(subtype)) {
            Rat.GSM -> GSM
            Rat.UMTS -> UMTS
            Rat.CDMA -> CDMA
            Rat.LTE -> LTE
            Rat.NR -> NR
            else -> null
        }
    }
}

fun logEvent(context: Context, message: String) = Logger.info("MvsiEvent", message)

// ---- stores: JSON files in the app's files dir, read and replaced under one lock per file.

private val storeJson = Json { ignoreUnknownKeys = true; explicitNulls = false; encodeDefaults = true }

/** The data a store holds, and its replacement in one step. */
class MvsiStore<T>(private val file: File, private val serializer: KSerializer<T>, private val default: T) {
    private val lock = Mutex()
    private val state = MutableStateFlow(read())

    val data: Flow<T> get() = state

    private fun read(): T = try {
        if (file.exists()) storeJson.decodeFromString(serializer, file.readText()) else default
    } catch (e: Exception) {
        default
    }

    suspend fun updateData(transform: suspend (T) -> T): T = lock.withLock {
        val next = transform(state.value)
        file.parentFile?.mkdirs()
        file.writeText(storeJson.encodeToString(serializer, next))
        state.value = next
        next
    }
}

private val mvsiStores = HashMap<String, MvsiStore<*>>()

@Suppress("UNCHECKED_CAST")
internal fun <T> store(context: Context, name: String, serializer: KSerializer<T>, default: T): MvsiStore<T> {
    val file = File(context.applicationContext.filesDir, "mvsi/$name.json")
    synchronized(mvsiStores) {
        return mvsiStores.getOrPut(file.absolutePath) { MvsiStore(file, serializer, default) } as MvsiStore<T>
    }
}

@Serializable
data class GeoPoint(
    val latitude: Double,
    val longitude: Double,
    val altitude: Double = 0.0,
    val accuracy: Float = 0f,
    val speed: Float = 0f,
)

@Serializable
data class CellSnapshot(val type: String, val dbm: Int, val registered: Boolean, val timestamp: Long)

@Serializable
data class EventRecord(
    val type: Int,
    val data: String?,
    val servingCells: List<CellSnapshot>,
    val neighbourCells: List<CellSnapshot>,
    val timestamp: Long,
    val location: GeoPoint,
)

@Serializable
data class DayRecord(val date: String, val eventData: List<EventRecord> = emptyList())

@Serializable
data class EventsState(val days: List<DayRecord> = emptyList())

/** The stored days, oldest first, without those older than a week. */
object DayRecordMapper {
    fun toDayRecords(days: List<DayRecord>, context: Context): List<DayRecord> {
        val oldest = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(System.currentTimeMillis() - 7 * 86_400_000L)
        return days.filter { it.date >= oldest }.sortedBy { it.date }
    }
}

fun findDayByDate(days: List<DayRecord>, date: String): Pair<Int, DayRecord>? =
    days.indexOfFirst { it.date == date }.takeIf { it >= 0 }?.let { it to days[it] }

fun eventsDataStore(context: Context): MvsiStore<EventsState> =
    store(context, "events", EventsState.serializer(), EventsState())

// publisher store

@Serializable
data class NetworkSample(val type: Int, val timestamp: Long)

@Serializable
data class NetworkData(val samples: List<NetworkSample>)

@Serializable
data class ErrorCount(val type: Int, val count: Int)

@Serializable
data class ErrorMetrics(val timestamp: Long?, val counts: List<ErrorCount>)

enum class ErrorKind { CONNECT, PUBLISH, LOCATION, BIND }

@Serializable
data class ErrorStats(val timestamp: Long?, val counts: Map<ErrorKind, Int>?)

@Serializable
data class DeviceRecord(
    val date: String,
    val deviceIds: List<String> = emptyList(),
    val metaData: List<String> = emptyList(),
    val timestamps: List<Long> = emptyList(),
    val networkData: NetworkData = NetworkData(emptyList()),
    val callSessions: List<EventRecord> = emptyList(),
    val crashReports: List<String> = emptyList(),
    val errorStats: ErrorStats? = null,
)

@Serializable
data class Coverage(val start: CoverageSnapshot?, val end: CoverageSnapshot?)

@Serializable
data class PublisherData(
    val devices: List<DeviceRecord> = emptyList(),
    val coverages: List<Coverage> = emptyList(),
    val lastSent: Long? = null,
)

fun findByDate(entries: List<DeviceRecord>, date: String): Pair<Int, DeviceRecord>? =
    entries.indexOfFirst { it.date == date }.takeIf { it >= 0 }?.let { it to entries[it] }

val Context.publisherStore: MvsiStore<PublisherData>
    get() = store(this, "publisher", PublisherData.serializer(), PublisherData())

/** Device records as they go out: the days' stored call events move into the records of their days. */
object DeviceRegistry {
    suspend fun refresh(devices: List<DeviceRecord>, context: Context): List<DeviceRecord> {
        var days: List<DayRecord> = emptyList()
        eventsDataStore(context).updateData { days = it.days; EventsState() }
        if (days.isEmpty()) return devices
        return context.publisherStore.updateData { stored ->
            val records = stored.devices.toMutableList()
            for (day in days) {
                val found = findByDate(records, day.date)
                if (found == null) {
                    records.add(DeviceRecord(day.date, deviceIds = listOf(DeviceIdProvider.getDeviceId(context)), callSessions = day.eventData))
                } else {
                    records[found.first] = found.second.copy(callSessions = found.second.callSessions + day.eventData)
                }
            }
            stored.copy(devices = records)
        }.devices
    }

    fun markRun(date: String, uptime: Long, context: Context) =
        prefs(context).edit().putString("last_publish_run", date).putLong("last_publish_uptime", uptime).apply()
}

// coverage spans

@Serializable
data class NetworkCoverage(val networkType: Int, val operator: String?, val location: GeoPoint?)

@Serializable
data class CoverageSnapshot(val timestamp: Long, val networkCoverage: NetworkCoverage?)

@Serializable
data class CoverageSpan(val startSpanDetails: CoverageSnapshot?, val completedSpanDetails: CoverageSnapshot?)

@Serializable
data class CoverageState(val spans: List<CoverageSpan> = emptyList())

val Context.spanStore: MvsiStore<CoverageState>
    get() = store(this, "spans", CoverageState.serializer(), CoverageState())

/**
 * Coverages as they go out: the closed connection spans (NetworkCoverageWorker's, with a start and
 * an end) move from the span store into the publisher's coverages; a span still open stays.
 */
object CoverageRegistry {
    suspend fun refresh(coverages: List<Coverage>, context: Context): List<Coverage> {
        var closed: List<CoverageSpan> = emptyList()
        context.spanStore.updateData { state ->
            val (done, open) = state.spans.partition { it.startSpanDetails != null && it.completedSpanDetails != null }
            closed = done
            if (done.isEmpty()) state else state.copy(spans = open)
        }
        if (closed.isEmpty()) return coverages
        return context.publisherStore.updateData { stored ->
            stored.copy(coverages = stored.coverages + closed.map { Coverage(it.startSpanDetails, it.completedSpanDetails) })
        }.coverages
    }
}

/** The data network's type and operator where the device is now. */
class NetworkCoverageSource(private val context: Context) {
    @SuppressLint("MissingPermission")
    suspend fun fetchNetworkCoverage(timeout: Int, tag: String): NetworkCoverage? {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager? ?: return null
        val type = try { tm.dataNetworkType } catch (e: SecurityException) { TelephonyManager.NETWORK_TYPE_UNKNOWN }
        return NetworkCoverage(type, tm.networkOperator, LocationClient(context).getLocation(timeout, tag))
    }
}

class DataNetworkProvider {
    fun hasDataConnection(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return false
        return cm.activeNetworkInfo?.isConnected == true
    }
}

class ConnectivityChecker {
    fun isConnected(context: Context): Boolean = DataNetworkProvider().hasDataConnection(context)
}

// RAT history

@Serializable
data class CurrentRat(val rat: Rat? = null, val since: Long = 0L)

@Serializable
data class RatDurations(val lastEventAt: Long? = null, val durations: Map<Rat, Long> = emptyMap())

@Serializable
data class RatEvent(
    val rat: Int,
    val previousRat: Int?,
    val batteryLevel: Int,
    val batteryStatus: Int,
    val timestamp: Long,
    val location: GeoPoint,
)

@Serializable
data class RatEvents(val events: List<RatEvent> = emptyList())

@Serializable
data class RatDay(
    val date: String,
    val ratDurations: RatDurations = RatDurations(),
    val ratEvents: RatEvents = RatEvents(),
)

@Serializable
data class RatData(val history: List<RatDay> = emptyList(), val currentRat: CurrentRat = CurrentRat())

object RatDataStore {
    fun get(context: Context): MvsiStore<RatData> = store(context, "rat", RatData.serializer(), RatData())
}

fun List<RatDay>.indexedDayFor(date: String): Pair<Int, RatDay>? =
    indexOfFirst { it.date == date }.takeIf { it >= 0 }?.let { it to this[it] }

/** Marks the start of RAT tracking (RAT changes are kept in RatDataStore). */
class RatChangeTracker

object RatHistoryHelper {
    /** The time spent on the current RAT so far is added to the day's durations. */
    suspend fun dumpCurrentRat(dateKey: String, updateTime: Long, context: Context) {
        RatDataStore.get(context).updateData { c ->
            val rat = c.currentRat.rat ?: return@updateData c
            val duration = updateTime - c.currentRat.since
            if (duration < 0) return@updateData c
            val history = c.history.toMutableList()
            val found = history.indexedDayFor(dateKey)
            val day = found?.second ?: RatDay(dateKey)
            val map = day.ratDurations.durations.toMutableMap()
            map[rat] = (map[rat] ?: 0L) + duration
            val updated = day.copy(ratDurations = RatDurations(System.currentTimeMillis(), map))
            if (found != null) history[found.first] = updated else history.add(updated)
            c.copy(history = history, currentRat = c.currentRat.copy(since = updateTime))
        }
    }

    /** Days older than a week are dropped. */
    fun cleanUp(history: List<RatDay>, context: Context): List<RatDay> {
        val oldest = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(System.currentTimeMillis() - 7 * 86_400_000L)
        return history.filter { it.date >= oldest }
    }
}

// ---- readers

/** The device's location: the most recent fix of any provider. */
class LocationClient(private val context: Context) {
    @SuppressLint("MissingPermission")
    suspend fun getLocation(timeout: Int, tag: String): GeoPoint? {
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager? ?: return null
        val best: Location? = try {
            lm.allProviders.mapNotNull { lm.getLastKnownLocation(it) }.maxByOrNull { it.time }
        } catch (e: SecurityException) {
            Logger.error(tag, "No location permission")
            null
        }
        return best?.let { GeoPoint(it.latitude, it.longitude, it.altitude, it.accuracy, it.speed) }
    }

    /** A fix for an on-demand request; the freshest known one whatever the [priority]. */
    suspend fun requestLocation(priority: Int, logTag: String): GeoPoint? = getLocation(100, logTag)
}

/** Serving (primary) and neighbouring (secondary) cells, as the modem reports them. */
class CollectedCells(private val cells: List<CellSnapshot>) {
    fun primaryItems(): List<CellSnapshot> = cells.filter { it.registered }
    fun secondaryItems(): List<CellSnapshot> = cells.filter { !it.registered }
}

class DataCache {
    /** Cells reported within [maxAge] ms, at most [maxItems] of them. */
    @SuppressLint("MissingPermission")
    fun collect(context: Context, tag: String, maxAge: Long, maxItems: Int): CollectedCells {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        val now = System.currentTimeMillis()
        val cells = try {
            tm?.allCellInfo.orEmpty().map {
                CellSnapshot(it.javaClass.simpleName.removePrefix("CellInfo"), it.cellSignalStrength.dbm, it.isRegistered, now)
            }
        } catch (e: SecurityException) {
            Logger.error(tag, "No permission for cell info")
            emptyList()
        }
        return CollectedCells(cells.filter { now - it.timestamp <= maxAge }.take(maxItems))
    }
}

class BatteryInfo(val level: Int, val status: Int)

class BatteryReader {
    fun read(context: Context, tag: String, maxAge: Long, retries: Int): BatteryInfo {
        val intent: Intent? = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        return BatteryInfo(
            intent?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1,
            intent?.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN)
                ?: BatteryManager.BATTERY_STATUS_UNKNOWN,
        )
    }
}

object DeviceIdProvider {
    @SuppressLint("HardwareIds")
    fun getDeviceId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: MvsiAppState.getId(context)
}

@Serializable
data class MvsiDeviceInfo(val manufacturer: String, val model: String, val sdk: Int)

fun readDeviceInfo(context: Context) = MvsiDeviceInfo(Build.MANUFACTURER, Build.MODEL, Build.VERSION.SDK_INT)

@Serializable
data class DeviceStatus(val batteryLevel: Int, val batteryStatus: Int)

fun readDeviceStatus(context: Context): DeviceStatus =
    BatteryReader().read(context, "DeviceStatus", 0L, 0).let { DeviceStatus(it.level, it.status) }

@Serializable
data class MvsiAppInfo(val packageName: String, val versionName: String?)

fun readAppInfo(context: Context): MvsiAppInfo = MvsiAppInfo(
    context.packageName,
    try { context.packageManager.getPackageInfo(context.packageName, 0).versionName } catch (e: Exception) { null },
)

object ConnectionInfo {
    fun describe(context: Context): String {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return cm?.activeNetworkInfo?.let { "${it.typeName}/${it.subtypeName}" } ?: "none"
    }
}

// ---- transport

/** One MQTT message of MVSI data: a day's collected data, or one event published at once. */
@Serializable
data class PublishPayload(
    val metaData: List<String>? = null,
    val deviceIds: List<String>? = null,
    val timestamps: List<Long>? = null,
    val networkData: NetworkData? = null,
    val callSessions: List<EventRecord>? = null,
    val coverages: List<Coverage>? = null,
    val crashReports: List<String>? = null,
    val errorMetrics: ErrorMetrics? = null,
    val stateId: String? = null,
    val deviceStatus: DeviceStatus? = null,
    val connectionInfo: String? = null,
    val appInfo: MvsiAppInfo? = null,
    val location: GeoPoint? = null,
    val eventType: Int? = null,
    val eventData: String? = null,
    val servingCells: List<CellSnapshot>? = null,
    val neighbourCells: List<CellSnapshot>? = null,
    val deviceInfo: MvsiDeviceInfo? = null,
    val deviceId: String? = null,
) {
    constructor(
        eventType: Int, eventData: String?, servingCells: List<CellSnapshot>, neighbourCells: List<CellSnapshot>,
        location: GeoPoint, deviceInfo: MvsiDeviceInfo, deviceId: String,
    ) : this(
        null, null, null, null, null, null, null, null, null, null, null, null,
        location, eventType, eventData, servingCells, neighbourCells, deviceInfo, deviceId,
    )

    fun toMessage(): String = storeJson.encodeToString(serializer(), this)

    fun serialize(): String = toMessage()
}

/** Where MVSI data is published: the broker (preference `mqtt_server_uri`) and the topic. */
class MqttSettings(context: Context) {
    val serverUri: String = prefs(context).getString("mqtt_server_uri", null)
        ?: context.getString(R.string.mvsi_mqtt_server_uri)
    val topic: String = context.getString(R.string.mvsi_mqtt_topic)
    val clientId: String = "mvsi-" + MvsiAppState.getId(context)

    companion object {
        fun setServerUri(context: Context, uri: String) = prefs(context).edit().putString("mqtt_server_uri", uri).apply()
    }
}

/** Publishes MVSI messages to the broker with QoS 1. */
class MqttPublisher(
    private val context: Context,
    private val settings: MqttSettings,
    private val topic: String = settings.topic,
) {
    private var client: org.eclipse.paho.client.mqttv3.MqttClient? = null

    fun connect(): Boolean = try {
        val c = org.eclipse.paho.client.mqttv3.MqttClient(settings.serverUri, settings.clientId, MemoryPersistence())
        c.connect(MqttConnectOptions().apply { isCleanSession = true; connectionTimeout = 10 })
        client = c
        true
    } catch (e: MqttException) {
        Logger.error("MqttPublisher", "connect to ${settings.serverUri} failed: $e")
        false
    }

    fun publish(message: String): Boolean = try {
        val c = client ?: return false
        c.publish(topic, MqttMessage(message.toByteArray(Charsets.UTF_8)).apply { qos = 1 })
        true
    } catch (e: MqttException) {
        Logger.error("MqttPublisher", "publish failed: $e")
        false
    }

    fun disconnect() {
        try {
            client?.disconnect()
            client?.close()
        } catch (e: MqttException) {
            Logger.error("MqttPublisher", "disconnect failed: $e")
        }
        client = null
    }

    companion object {
        /** Largest message the broker takes. */
        @JvmStatic
        var maxMessageBytes: Int = 256 * 1024

        fun isTooLarge(message: String): Boolean = message.toByteArray(Charsets.UTF_8).size > maxMessageBytes
    }
}

/** Binds the process to the cellular network, or back to the default one. */
class CellularBinder {
    fun bind(context: Context, tag: String, timeoutMs: Long): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return false
        val active = cm.activeNetwork
        if (active != null && cm.getNetworkCapabilities(active)?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true) {
            return cm.bindProcessToNetwork(active)
        }
        val latch = CountDownLatch(1)
        var network: Network? = null
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(n: Network) {
                network = n
                latch.countDown()
            }
        }
        cm.requestNetwork(
            NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(),
            callback,
        )
        latch.await(timeoutMs, TimeUnit.MILLISECONDS)
        val n = network ?: run {
            Logger.error(tag, "No cellular network within $timeoutMs ms")
            cm.unregisterNetworkCallback(callback)
            return false
        }
        return cm.bindProcessToNetwork(n)
    }

    fun bindDefault(context: Context): Boolean =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?)?.bindProcessToNetwork(null) ?: false
}

// ---- on-demand requests (ODR), asked for by FCM and answered over MQTT

/** Consent and the FCM token of the on-demand requests. */
object CollectionSettings {
    fun isDataCollectionEnabled(context: Context): Boolean = EventPreferences.isDataCollectionEnabled(context)

    fun saveToken(context: Context, token: String) = prefs(context).edit().putString("fcm_token", token).apply()

    fun getToken(context: Context): String? = prefs(context).getString("fcm_token", null)
}

enum class CommandType(val code: Int) {
    CollectNetwork(1), CollectSpeedTest(2);

    companion object {
        fun fromCode(code: Int): CommandType? = values().firstOrNull { it.code == code }
    }
}

data class OdrRequest(
    val startTimestamp: Long,
    val ttl: Long,
    val command: CommandType,
    val sessionId: String,
    val location: GeoPoint,
    val radius: Float,
)

enum class NetworkType(private val networkType: Int) {
    TWO_G(TelephonyManager.NETWORK_TYPE_GSM), THREE_G(TelephonyManager.NETWORK_TYPE_UMTS),
    FOUR_G(TelephonyManager.NETWORK_TYPE_LTE), FIVE_G(TelephonyManager.NETWORK_TYPE_NR);

    fun code(): Int = networkType

    companion object {
        fun fromCode(code: Int): NetworkType? = when (Rat.fromNetworkType(code)) {
            Rat.GSM, Rat.CDMA -> TWO_G
            Rat.UMTS -> THREE_G
            Rat.LTE -> FOUR_G
            Rat.NR -> FIVE_G
            else -> null
        }
    }
}

/** Cells of a network type: the serving cell and its neighbours, with their ids and signal levels (dBm). */
class CellSet(private val cells: List<Pair<Long, Int>>) {
    fun cellIds(): List<Long> = cells.map { it.first }
    fun signalLevels(): List<Int> = cells.map { it.second }
}

object CellSnapshotFactory {
    /** A made-up set of cells of the given network type (for generated ODR samples). */
    fun create(networkCode: Int): CellSet {
        val random = kotlin.random.Random
        val base = if (networkCode == TelephonyManager.NETWORK_TYPE_NR) -110 else -120
        return CellSet(List(1 + random.nextInt(3)) { random.nextLong(1, 268_435_455) to base + random.nextInt(60) })
    }

    /** The cells the modem reports now. */
    @SuppressLint("MissingPermission")
    fun current(context: Context): CellSet {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        val cells = try { tm?.allCellInfo.orEmpty() } catch (e: SecurityException) { emptyList() }
        return CellSet(cells.map { cellIdentity(it) to it.cellSignalStrength.dbm })
    }

    private fun cellIdentity(info: android.telephony.CellInfo): Long = when (info) {
        is android.telephony.CellInfoLte -> info.cellIdentity.ci.toLong()
        is android.telephony.CellInfoGsm -> info.cellIdentity.cid.toLong()
        is android.telephony.CellInfoWcdma -> info.cellIdentity.cid.toLong()
        is android.telephony.CellInfoNr -> (info.cellIdentity as android.telephony.CellIdentityNr).nci
        else -> -1L
    }
}

@Serializable
data class OdrNetworkData(
    val networkType: Int,
    val signalLevel: Int,
    val dbm: List<Int>,
    val cellId: List<Long>,
    val timeStamp: Long,
    val location: GeoPoint,
)

@Serializable
data class SpeedTestData(
    val networkType: Int,
    val upload: Double,
    val download: Double,
    val ping: Long,
    val jitter: Long,
    val dbm: List<Int>,
    val cellId: List<Long>,
    val timeStamp: Long,
    val location: GeoPoint,
)

@Serializable
data class OdrResponse(
    val networkData: OdrNetworkData? = null,
    val speedTestData: SpeedTestData? = null,
    val sessionId: String,
    val location: GeoPoint,
    val deviceInfo: MvsiDeviceInfo,
    val packageName: String,
) {
    fun toJson(): String = storeJson.encodeToString(serializer(), this)
}

object MvsiDeviceInfoProvider {
    fun collect(context: Context): MvsiDeviceInfo = readDeviceInfo(context)
}

/** The MQTT topic on which ODR responses go. */
class OdrTopicProvider(private val context: Context) {
    fun topic(): String = context.getString(R.string.mvsi_odr_topic)
}

/** An MQTT connection for ODR responses; connects on the first isConnected(). */
class MqttClient(context: Context, topicProvider: OdrTopicProvider) {
    private val publisher = MqttPublisher(context, MqttSettings(context), topicProvider.topic())
    private var connected = false

    fun isConnected(): Boolean {
        if (!connected) connected = publisher.connect()
        return connected
    }

    fun publish(data: String): Boolean = isConnected() && publisher.publish(data)

    fun disconnect() {
        publisher.disconnect()
        connected = false
    }
}

object GeoUtils {
    private const val EARTH_RADIUS_M = 6_371_000.0

    /** Distance in metres. */
    fun distance(a: GeoPoint, b: GeoPoint): Double {
        val dLat = Math.toRadians(b.latitude - a.latitude)
        val dLon = Math.toRadians(b.longitude - a.longitude)
        val h = Math.sin(dLat / 2).let { it * it } +
            Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLon / 2).let { it * it }
        return 2 * EARTH_RADIUS_M * Math.asin(Math.sqrt(h))
    }

    fun isInRadius(center: GeoPoint, point: GeoPoint, radius: Float): Boolean = distance(center, point) <= radius

    /** A random point at most [radius] metres from [point]. */
    fun moveLocation(point: GeoPoint, radius: Long): GeoPoint {
        val random = kotlin.random.Random
        val d = radius * Math.sqrt(random.nextDouble())
        val bearing = random.nextDouble() * 2 * Math.PI
        val dLat = d * Math.cos(bearing) / EARTH_RADIUS_M
        val dLon = d * Math.sin(bearing) / (EARTH_RADIUS_M * Math.cos(Math.toRadians(point.latitude)))
        return point.copy(latitude = point.latitude + Math.toDegrees(dLat), longitude = point.longitude + Math.toDegrees(dLon))
    }
}

// ---- scheduled collection

/** Progress toasts of the collectors; off unless switched on (debugging). */
object Toaster {
    @JvmField
    var enabled = false

    fun show(context: Context, message: String) {
        Logger.d("Toaster", message)
        if (enabled) {
            android.os.Handler(android.os.Looper.getMainLooper()).post {
                android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_SHORT).show()
            }
        }
    }
}

/** The version of the schedule the periodic workers were last enqueued with. */
object ScheduleStore {
    fun currentVersion(context: Context): Int = prefs(context).getInt("schedule_version", -1)

    fun saveVersion(context: Context, version: Int) = prefs(context).edit().putInt("schedule_version", version).apply()
}

/** One periodic worker: its class (by name) and how often it runs. */
data class ScheduledWorker(val workerClass: String, val intervalMinutes: Long)

data class MvsiSchedule(val version: Int, val workers: List<ScheduledWorker>)

/** Enqueues the MVSI periodic workers, all under one tag so they can be cancelled together. */
class PeriodicScheduler private constructor() {
    fun cancelWorkers(context: Context): androidx.work.Operation =
        androidx.work.WorkManager.getInstance(context).cancelAllWorkByTag(TAG)

    fun scheduleWorkers(context: Context, schedule: MvsiSchedule) {
        val manager = androidx.work.WorkManager.getInstance(context)
        for (entry in schedule.workers) {
            @Suppress("UNCHECKED_CAST")
            val worker = Class.forName(entry.workerClass) as Class<out androidx.work.ListenableWorker>
            manager.enqueueUniquePeriodicWork(
                entry.workerClass,
                androidx.work.ExistingPeriodicWorkPolicy.REPLACE,
                androidx.work.PeriodicWorkRequest.Builder(worker, entry.intervalMinutes, TimeUnit.MINUTES).addTag(TAG).build(),
            )
        }
    }

    companion object {
        const val TAG = "MVSI_PERI@D1C_W@RKERS_TAG_132"
        private val scheduler = PeriodicScheduler()

        fun instance(): PeriodicScheduler = scheduler

        /** The schedule: from the preference `schedule` (JSON) when set, else the built-in one. */
        fun loadSchedule(context: Context): MvsiSchedule {
            prefs(context).getString("schedule", null)?.let { text ->
                try {
                    val json = org.json.JSONObject(text)
                    val list = json.getJSONArray("workers")
                    return MvsiSchedule(json.getInt("version"), List(list.length()) {
                        list.getJSONObject(it).let { w -> ScheduledWorker(w.getString("worker"), w.getLong("intervalMinutes")) }
                    })
                } catch (e: org.json.JSONException) {
                    Logger.e("PeriodicScheduler", "Bad schedule: $e")
                }
            }
            return MvsiSchedule(
                1,
                listOf(
                    ScheduledWorker("com.pelvatix.mvsi.domain.workers.RatDurationsDumpWorker", 24 * 60),
                    ScheduledWorker("com.pelvatix.mvsi.domain.workers.PublisherWorker", 6 * 60),
                    ScheduledWorker("com.pelvatix.mvsi.domain.collectors.SpeedTestDataCollector", 24 * 60),
                ),
            )
        }
    }
}

object DataCollectionConsent {
    fun isDataCollectionEnabled(context: Context): Boolean = EventPreferences.isDataCollectionEnabled(context)
}

/** A run of the MVSI collectors; its settings are the schedule's list of workers. */
abstract class CollectionTask {
    abstract suspend fun execute(context: Context, settings: MvsiSchedule)

    companion object {
        fun loadSettings(context: Context): MvsiSchedule = PeriodicScheduler.loadSchedule(context)
    }
}

/** Runs each scheduled collector once now, then the publisher. */
class CollectAndPublishTask : CollectionTask() {
    override suspend fun execute(context: Context, settings: MvsiSchedule) {
        val publisher = "com.pelvatix.mvsi.domain.workers.PublisherWorker"
        @Suppress("UNCHECKED_CAST")
        val collectors = settings.workers.map { it.workerClass }.filter { it != publisher }.map {
            androidx.work.OneTimeWorkRequest.Builder(Class.forName(it) as Class<out androidx.work.ListenableWorker>).build()
        }
        @Suppress("UNCHECKED_CAST")
        val publish = androidx.work.OneTimeWorkRequest.Builder(
            Class.forName(publisher) as Class<out androidx.work.ListenableWorker>
        ).build()
        val manager = androidx.work.WorkManager.getInstance(context)
        if (collectors.isEmpty()) manager.enqueue(publish) else manager.beginWith(collectors).then(publish).enqueue()
    }
}
