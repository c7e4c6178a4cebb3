/*
 * Publishes locally stored device records and network coverage spans over MQTT as a WorkManager
 * coroutine worker. doWork takes a process-wide mutex, and bindNetwork connects first over a
 * cellular binding and then, failing that, over the default network, running publishPending
 * between connect and disconnect. publishPending works from one refreshed snapshot of
 * publisherStore. It sends device records oldest first, each with the coverages of its day, or
 * sends the coverages alone when there are no records. After each successful publish it writes
 * lastSent and removes the sent items from the store. When SPLIT_DATA is set, an oversized record
 * payload goes through publishData in five parts, each cleared from the stored record once it is
 * sent.
 */
package com.pelvatix.mvsi.domain.workers

import android.content.Context
import android.os.SystemClock
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.abs
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import unnamed.MvsiAppState as AppState
import unnamed.BuildConfig
import unnamed.CellularBinder
import unnamed.ConnectionInfo
import unnamed.Coverage
import unnamed.CoverageRegistry
import unnamed.DeviceRecord
import unnamed.DeviceRegistry
import unnamed.ErrorCount
import unnamed.ErrorMetrics
import unnamed.ErrorStats
import unnamed.LocationClient
import unnamed.Logger
import unnamed.MqttPublisher
import unnamed.MqttSettings
import unnamed.NetworkData
import unnamed.NetworkSample
import unnamed.PublishPayload
import unnamed.PublisherData
import unnamed.findByDate
import unnamed.logEvent
import unnamed.publisherStore
import unnamed.readAppInfo
import unnamed.readDeviceStatus

/**
 * doWork returns success whether or not publishing worked; the outcome is recorded through
 * AppState.setPublishFailed instead.
 */
class PublisherWorker(appContext: Context, params: WorkerParameters) :
    CoroutineWorker(appContext, params) {
    companion object {
        /**
         * Held in the companion object, so every worker instance in the process shares one lock
         * and no two publishers run at once.
         */
        private val publishLock = Mutex()
    }

    /**
     * Built lazily on the first buildPayload call, so a run with nothing to publish never creates
     * it.
     */
    val client: LocationClient by lazy { LocationClient(applicationContext) }
    /**
     * One MQTT publisher per worker instance; bindNetwork connects it before publishPending and
     * disconnects it afterwards in a finally block.
     */
    private val networkManager = MqttPublisher(applicationContext, MqttSettings(applicationContext))

    /**
     * Reads only the first emission of the DataStore flow. Later updateData calls in this run
     * change the store but not the snapshot returned here.
     */
    private suspend fun loadStoredData(): PublisherData {
        // load offline stored data
        val jsonData = applicationContext.publisherStore.data

        val fromStore: PublisherData = jsonData.first()
        return fromStore.run {
            // Stored device records are passed through DeviceRegistry.refresh before use, and the
            // coverages through CoverageRegistry.refresh (the closed connection spans join them),
            // so the returned data can differ from what is in the store.
            copy(
                devices = DeviceRegistry.refresh(devices, applicationContext),
                coverages = CoverageRegistry.refresh(coverages, applicationContext)
            )
        }
    }

    /**
     * True means an MQTT connection was made and publishPending returned normally, not that every
     * item was sent. False comes only when connecting over both routes fails. Because of the
     * short-circuit &&, connect is not tried on the cellular route when the bind fails.
     */
    suspend fun bindNetwork(): Boolean =
        if (CellularBinder().bind(applicationContext, "Publisher", 10000) && networkManager.connect()) {
            try {
                publishPending()
            } finally {
                networkManager.disconnect()
            }
            true
        } else {
            Logger.error("Publisher", "Failed to bind to cellular or connect to MQTT")
            logEvent(applicationContext, "Publisher failed to bind to cellular or connect to MQTT")
            // A bind or connect failure on the cellular route both lead here, so the
            // default-network connect is a second, independent attempt.
            CellularBinder().bindDefault(applicationContext) // fall back to the default network
            Logger.info("Publisher", "Binding to default network")
            if (!networkManager.connect()) {
                Logger.error("Publisher", "Failed to bind to default network")
                logEvent(applicationContext, "Publisher failed to bind to default network")
                false
            } else {
                try {
                    publishPending()
                } finally {
                    networkManager.disconnect()
                }
                true
            }
        }

    private suspend fun publishPending() {
        val data = loadStoredData().also { Logger.info("Publisher", "Took from store: $it") }
        // Today as yyyyMMdd in the default locale. It is recorded with the uptime before the empty
        // check, so a run is marked even when nothing is sent.
        val eST = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(
            Calendar.getInstance().timeInMillis
        )

        DeviceRegistry.markRun(eST, SystemClock.uptimeMillis(), applicationContext)

        if (data.devices.isEmpty() && data.coverages.isEmpty()) {
            Logger.debug("Publisher", "Nothing to publish")
            logEvent(applicationContext, "Publisher nothing to publish")
            return
        }

        if (data.devices.isNotEmpty()) {
            // Records are ordered by their parsed date strings, oldest first. A date string that
            // SimpleDateFormat cannot parse throws ParseException and ends the run.
            val dateFormat = SimpleDateFormat("yyyyMMdd")
            val orderedDevices: List<DeviceRecord> =
                data.devices.sortedWith(compareBy { dateFormat.parse(it.date) })

            devicesLoop@ for (deviceInfo in orderedDevices) {
                val eSTdi = deviceInfo.date
                // coverages that start and end on the device record's day
                val relatedCoverages = data.coverages.filter {
                    // A coverage whose start and end fall on different days matches no record's
                    // date, so it is not sent while device records exist.
                    it.start != null && it.end != null &&
                        dateFormat.format(it.start?.timestamp) == eSTdi &&
                        dateFormat.format(it.end?.timestamp) == eSTdi
                }

                // A null payload means no location, and the return ends the whole run; this record
                // and all later ones stay in the store for the next run.
                val mvsiData: PublishPayload = buildPayload(deviceInfo, relatedCoverages) ?: return

                val mqttMessage = mvsiData.toMessage()
                // Without SPLIT_DATA an oversized record is neither sent nor removed, and the loop
                // moves on to the next record.
                if (MqttPublisher.isTooLarge(mqttMessage)) {
                    Logger.error(
                        "Publisher",
                        "Size of the data to be published is ${
                            mqttMessage.toByteArray(
                                Charsets.UTF_8
                            ).size
                        } bytes, too large to send"
                    )
                    if (BuildConfig.SPLIT_DATA) {
                        Logger.debug("Publisher", "Data will be published by parts")
                        // removeEntry and trimSentEntries are handed over as callbacks so
                        // publishData decides when the stored record and its coverages are
                        // cleared.
                        publishData(
                            mvsiData,
                            deviceInfo.date,
                            {
                                removeEntry(deviceInfo.date)
                            }) {
                            // remove the coverages sent with this device record
                            trimSentEntries(relatedCoverages)
                        }
                    }
                } else {
                    // Records sent earlier in this loop are already removed from the store, so a
                    // failure here leaves only this record and the later ones.
                    if (networkManager.publish(mqttMessage)) {
                        updateTimestamp()
                        removeEntry(deviceInfo.date)
                        // remove the coverages sent with this device record
                        trimSentEntries(relatedCoverages)
                        Logger.debug(
                            "Publisher", "MVSI data(${deviceInfo.date}) published: ${
                            mqttMessage.chunked(200)
                                .joinToString("\n")
                            })"
                        )
                        logEvent(applicationContext, "Publisher data sent")
                    } else {
                        Logger.error("Publisher", "MVSI data(${deviceInfo.date}) wasn't published")
                        break@devicesLoop
                    }
                }
            }
        } else { // data.devices.isEmpty()
            // Coverages missing a start or end are left out here and also stay in the store.
            val coverages = data.coverages.filter { it.start != null && it.end != null }
            val mvsiData: PublishPayload = buildPayload(null, coverages) ?: return
            val mqttMessage = mvsiData.toMessage() ?: return

            // An oversized coverage-only payload is not split: its coverages are removed from the
            // store and the run ends.
            if (MqttPublisher.isTooLarge(mqttMessage)) {
                trimSentEntries(coverages)
                Logger.error(
                    "Publisher",
                    "Size of the data to be published is ${
                        mqttMessage.toByteArray(
                            Charsets.UTF_8
                        ).size
                    }, too large to send - split"
                )
                return
            }

            if (networkManager.publish(mqttMessage)) {
                updateTimestamp()
                // remove the published coverages from the store
                trimSentEntries(coverages)
                logEvent(applicationContext, "Publisher no coverage sent")
            } else {
                // On failure the coverages stay in the store for the next run.
                Logger.error("Publisher", "Network coverage data($coverages) wasn't published")
            }
        }
    }

    // Sends the payload in five parts; each part that is sent is cleared from the stored record.
    suspend fun publishData(
        ps: PublishPayload,
        partKey: String,
        onRemove: suspend () -> Unit,
        onTrim: suspend () -> Unit
    ) {
        // Becomes false once the third part has sent the coverages and onTrim has run. Otherwise
        // onTrim runs at the end, so after this call the coverages have left the store in either
        // case.
        var shouldTrim = true
        // Each part empties the other groups with copy. The fields left untouched, such as
        // stateId, deviceStatus, connectionInfo, appInfo and location, go out in every part. This
        // first part carries metaData, deviceIds, timestamps and callSessions.
        ps.run {
            // First
            copy(
                networkData = NetworkData(emptyList()),
                coverages = emptyList(),
                crashReports = emptyList(),
                errorMetrics = ErrorMetrics(null, emptyList())
            )
        }.toMessage().let {
            // return@let skips only this part; the later parts are still tried.
            if (MqttPublisher.isTooLarge(it)) {
                Logger.error(
                    "Publisher",
                    "Size of first part is ${it.toByteArray(Charsets.UTF_8).size} bytes, too large to send"
                )
                return@let
            }
            if (networkManager.publish(it)) {
                updateTimestamp()
                // Clears just the fields this part carried in the stored record with the same
                // date. An interrupted run then leaves only the unsent groups for next time. If no
                // record has that date, the store is unchanged.
                applicationContext.publisherStore.updateData { stored ->
                    stored.copy(
                        devices = stored.devices.toMutableList().also { entries ->
                            findByDate(entries, partKey)?.let { found ->
                                entries[found.first] = found.second.copy(
                                    deviceIds = emptyList(), metaData = emptyList(),
                                    timestamps = emptyList(), callSessions = emptyList()
                                )
                            }
                        }
                    )
                }
            }
        }

        // Second
        ps.run {
            // The second part carries only networkData.
            copy(
                metaData = emptyList(), deviceIds = emptyList(),
                timestamps = emptyList(), callSessions = emptyList(),
                coverages = emptyList(), crashReports = emptyList(),
                errorMetrics = ErrorMetrics(null, emptyList())
            )
        }.toMessage().let {
            if (MqttPublisher.isTooLarge(it)) {
                Logger.error(
                    "Publisher",
                    "Size of second part is ${it.toByteArray(Charsets.UTF_8).size} bytes, too large to send"
                )
                return@let
            }
            if (networkManager.publish(it)) {
                updateTimestamp()
                applicationContext.publisherStore.updateData { stored ->
                    stored.copy(
                        devices = stored.devices.toMutableList().also { entries ->
                            findByDate(entries, partKey)?.let { found ->
                                entries[found.first] = found.second.copy(
                                    networkData = NetworkData(emptyList())
                                )
                            }
                        }
                    )
                }
            }
        }

        // Third
        ps.run {
            // The third part carries only the coverages.
            copy(
                metaData = emptyList(), deviceIds = emptyList(),
                timestamps = emptyList(), networkData = NetworkData(emptyList()),
                callSessions = emptyList(), crashReports = emptyList(),
                errorMetrics = ErrorMetrics(null, emptyList())
            )
        }.toMessage().let {
            if (MqttPublisher.isTooLarge(it)) {
                Logger.error(
                    "Publisher",
                    "Size of third part is ${it.toByteArray(Charsets.UTF_8).size} bytes, too large to send"
                )
                return@let
            }
            if (networkManager.publish(it)) {
                updateTimestamp()
                // the coverages are sent, remove them from the store
                onTrim()
                shouldTrim = false
            }
        }

        // Fourth
        ps.run {
            // The fourth part carries only crashReports.
            copy(
                metaData = emptyList(), deviceIds = emptyList(),
                timestamps = emptyList(), networkData = NetworkData(emptyList()),
                callSessions = emptyList(), coverages = emptyList(),
                errorMetrics = ErrorMetrics(null, emptyList())
            )
        }.toMessage().let {
            if (MqttPublisher.isTooLarge(it)) {
                Logger.error(
                    "Publisher",
                    "Size of fourth part is ${it.toByteArray(Charsets.UTF_8).size} bytes, too large to send"
                )
                return@let
            }
            if (networkManager.publish(it)) {
                updateTimestamp()
                applicationContext.publisherStore.updateData { stored ->
                    stored.copy(
                        devices = stored.devices.toMutableList().also { entries ->
                            findByDate(entries, partKey)?.let { found ->
                                entries[found.first] = found.second.copy(
                                    crashReports = emptyList()
                                )
                            }
                        }
                    )
                }
            }
        }

        // Fifth
        ps.run {
            // The fifth part carries only errorMetrics. Its stored counterpart, errorStats, is
            // reset to an empty map with a null timestamp.
            copy(
                metaData = emptyList(), deviceIds = emptyList(),
                timestamps = emptyList(), networkData = NetworkData(emptyList()),
                callSessions = emptyList(), coverages = emptyList(),
                crashReports = emptyList()
            )
        }.toMessage().let {
            if (MqttPublisher.isTooLarge(it)) {
                Logger.error(
                    "Publisher",
                    "Size of fifth part is ${it.toByteArray(Charsets.UTF_8).size} bytes, too large to send"
                )
                return@let
            }
            if (networkManager.publish(it)) {
                updateTimestamp()
                applicationContext.publisherStore.updateData { stored ->
                    stored.copy(
                        devices = stored.devices.toMutableList().also { entries ->
                            findByDate(entries, partKey)?.let { found ->
                                entries[found.first] = found.second.copy(
                                    errorStats = ErrorStats(null, LinkedHashMap())
                                )
                            }
                        }
                    )
                }
            }
        }

        // Runs whatever happened to the five parts, so the stored record is deleted even when some
        // parts were too large or failed to publish.
        onRemove()
        if (shouldTrim) {
            onTrim()
        }
    }

    suspend fun buildPayload(
        device: DeviceRecord?,
        coverages: List<Coverage>
    ): PublishPayload? {
        var payload: PublishPayload? = null
        // No location means no payload; the caller then stops its run.
        client.getLocation(200, "Publisher")?.let { gpsLocation ->
            val dId = device?.deviceIds?.takeIf { it.isNotEmpty() }
            val deviceMetaData = device?.metaData?.takeIf { it.isNotEmpty() }
            val timestamp = device?.timestamps?.takeIf { it.isNotEmpty() }
            // dedupeLocations returns empty NetworkData for a null input, which takeIf then turns
            // into null.
            val networkData = dedupeLocations(device?.networkData).takeIf { it.samples.isNotEmpty() }
            val callSession = device?.callSessions?.takeIf { it.isNotEmpty() }
            val coverages = coverages.takeIf { it.isNotEmpty() }
            val crashReports = device?.crashReports?.takeIf { it.isNotEmpty() }
            // Each count becomes an ErrorCount keyed by the enum constant's ordinal, so a count of
            // 3 under the second constant becomes ErrorCount(1, 3). An empty or null map gives
            // null errorMetrics. A missing stats timestamp falls back to the current time.
            val errorMetrics = device?.errorStats?.let { stats ->
                stats.counts?.map { (key, value) ->
                    ErrorCount(key.ordinal, value)
                }?.takeIf { it.isNotEmpty() }?.let {
                    ErrorMetrics(stats.timestamp ?: System.currentTimeMillis(), it)
                }
            }

            payload = PublishPayload(
                metaData = deviceMetaData,
                deviceIds = dId,
                timestamps = timestamp,
                networkData = networkData,
                callSessions = callSession,
                coverages = coverages,
                crashReports = crashReports,
                errorMetrics = errorMetrics,
                stateId = AppState.getId(applicationContext),
                deviceStatus = readDeviceStatus(applicationContext),
                connectionInfo = ConnectionInfo.describe(applicationContext),
                appInfo = readAppInfo(applicationContext),
                location = gpsLocation
            )
        } ?: run {
            Logger.error("Publisher", "Get location error")
            // Returns null from buildPayload itself, not only from the run block.
            return null
        }
        return payload
    }

    // Drops samples of the same type taken within a second of the previously kept one
    fun dedupeLocations(networkDataDb: NetworkData?): NetworkData {
        // Samples are compared with the last kept sample, not the last one seen. Type A at 0, A at
        // 500, A at 1600 and B at 1700 keep A@0, A@1600 and B@1700. A sample exactly 1000 after
        // the last kept one of its type is dropped, because the test is strictly greater.
        val result = mutableListOf<NetworkSample>()

        networkDataDb?.samples?.forEach {
            // && binds tighter than ||, so the last clause is a type match together with the time
            // gap.
            if (
                result.isEmpty()
                ||
                it.type != result.last().type
                ||
                it.type == result.last().type
                &&
                abs(it.timestamp - result.last().timestamp) > 1000
            ) {
                result.add(it)
            }
        }

        return NetworkData(result.toList())
    }

    /**
     * Called after every successful publish, including each split part, so lastSent reflects the
     * latest part sent.
     */
    suspend fun updateTimestamp() {
        applicationContext.publisherStore.updateData { stored ->
            stored.copy(
                lastSent = System.currentTimeMillis()
            )
        }
    }

    /**
     * MutableList.remove deletes the first element equal to each sent coverage. Matching therefore
     * relies on Coverage equality, and a duplicate in the store loses one copy per sent copy.
     */
    suspend fun trimSentEntries(sent: List<Coverage>) {
        applicationContext.publisherStore.updateData { stored ->
            stored.copy(
                coverages = stored.coverages.toMutableList().also { coveragesMutable ->
                    // Removes exactly the coverages that were sent: those of one device record's
                    // day need not be at the head of the stored list, and coverages of other days
                    // stay for their own publish.
                    sent.forEach { coveragesMutable.remove(it) }
                }
            )
        }
    }

    /**
     * Deletes the record findByDate returns for the key; with no match the device list is written
     * back unchanged.
     */
    suspend fun removeEntry(key: String) {
        applicationContext.publisherStore.updateData { stored ->
            stored.copy(
                devices = stored.devices.toMutableList().also { entries ->
                    findByDate(entries, key)?.let { found ->
                        entries.removeAt(found.first)
                    }
                }
            )
        }
    }

    /**
     * Also returns success when another publisher holds the lock, without touching the
     * publish-failed flag.
     */
    override suspend fun doWork(): Result = coroutineScope {
        Logger.debug("Publisher", "Publisher doWork")
        logEvent(applicationContext, "Publisher started")
        // only one publisher may run at a time
        if (!publishLock.tryLock()) {
            Logger.info("Publisher", "Publisher another publisher is in progress, exiting")
            return@coroutineScope Result.success()
        }
        try {
            // The flag is cleared first and set from bindNetwork's result. If bindNetwork throws,
            // it stays cleared and the exception leaves doWork after the unlock.
            AppState.setPublishFailed(applicationContext, false)
            bindNetwork().let {
                AppState.setPublishFailed(applicationContext, !it)
            }
        } finally {
            // Unlocking in finally keeps an exception from leaving the shared lock held, which
            // would make every later worker in the process exit early.
            publishLock.unlock()
        }
        Result.success()
    }
}
