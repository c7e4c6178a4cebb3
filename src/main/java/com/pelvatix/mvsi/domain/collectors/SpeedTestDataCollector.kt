/*
 * Runs a cellular speed test as a background worker and keeps its results in the transmission data
 * store. collect binds the process to the cellular network and reads the radio access technology.
 * It then measures ping and bandwidth in order, and throughput and runner samples in parallel. It
 * builds a TransmissionValue holding one SpeedTestMeasurement and restores the default network
 * binding on its exits after the bind. storeCollected then merges that value into the stored entry
 * with the same key, or appends it as a new entry.
 */
package com.pelvatix.mvsi.domain.collectors

import android.content.Context
import androidx.work.WorkerParameters
import com.pelvatix.mvsi.domain.workers.origin.CollectorWorker
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import unnamed.CellularBinder
import unnamed.CollectedData
import unnamed.CollectionMetadata
import unnamed.DataCollector
import unnamed.DeviceSupport
import unnamed.Logger
import unnamed.NetworkTypeListener
import unnamed.NetworkTypeReader
import unnamed.NetworkWrapper
import unnamed.NetworkWrapperException
import unnamed.PingResult
import unnamed.RadioAccessTechnology
import unnamed.SpeedTest
import unnamed.SpeedTestMeasurement
import unnamed.SpeedTestRunner
import unnamed.TransmissionFilter
import unnamed.TransmissionLookup
import unnamed.TransmissionValue
import unnamed.transmissionDataStore

class SpeedTestDataCollector(appContext: Context, params: WorkerParameters) :
    CollectorWorker(appContext, params),
    DataCollector {

    companion object

    /**
     * Created on first access, so a collect that exits early never builds a runner.
     */
    private val speedTestRunner: SpeedTestRunner by lazy { SpeedTestRunner() }

    /**
     * bind switches to cellular and bindDefault switches back, so each exit from collect after a
     * successful bind must call bindDefault.
     */
    val cellularBinder: CellularBinder by lazy { CellularBinder() }

    override val collectorName: String
        get() = "SpeedTestCollector"

    /**
     * Any CollectedData that is not a TransmissionValue fails the cast. For an existing key only
     * the first incoming measurement is appended: an entry with 2 measurements becomes 3.
     */
    override suspend fun storeCollected(throwingKey: String, collectedData: CollectedData) {
        val throwingValue = collectedData as TransmissionValue
        applicationContext.transmissionDataStore.updateData { data ->
            val transmission = TransmissionFilter.filter(data.transmission, applicationContext).toMutableList()
            val transmissionData = TransmissionLookup.findByKey(transmission, throwingKey)
            if (transmissionData != null) {
                val (position, transmissionValue) = transmissionData
                val updatedMeasurements = transmissionValue.measurements.toMutableList()
                updatedMeasurements.add(throwingValue.measurements.first())
                val updatedTransmissionValue = transmissionValue.copy(measurements = updatedMeasurements)
                // set returns the replaced element; if that was null, control falls through and a
                // second entry with the same key is appended.
                if (transmission.set(position, updatedTransmissionValue) != null) {
                    return@updateData data.copy(transmission = transmission)
                }
            }

            val newTransmissionValue = TransmissionValue(key = throwingKey, measurements = throwingValue.measurements)
            transmission.add(newTransmissionValue)
            data.copy(transmission = transmission)
        }
    }

    override suspend fun checkAvailability(): Boolean = DeviceSupport.isSpeedTestSupported()

    override suspend fun collect(throwingKey: String, metadata: CollectionMetadata): TransmissionValue? = coroutineScope {
        // A failure here returns before binding, so there is nothing to restore.
        val wrapper = try {
            NetworkWrapper(applicationContext)
        } catch (e: NetworkWrapperException) {
            Logger.error("SpeedTestCollector", "Can not collect speed test data: ${e.message}", e)
            return@coroutineScope null
        }
        val android11Support = NetworkTypeReader()
        val speedTest = SpeedTest()
        var speedTestResult: TransmissionValue? = null

        val networkIsAvailable = cellularBinder.bind(applicationContext, "SpeedTestCollector", 10000)
        if (!networkIsAvailable) {
            Logger.info("SpeedTestCollector", "Cannot bind to cellular network. Abort speed test execution")
            return@coroutineScope speedTestResult
        }

        var techAndGen: RadioAccessTechnology?
        if (DeviceSupport.hasNetworkTypeListener()) {
            // The listener result is preferred; if it yields null within 2000L, the reader's
            // network type is used instead.
            techAndGen = NetworkTypeListener().awaitNetworkType(applicationContext, "SpeedTestCollector", 2000L)
            if (techAndGen == null) {
                techAndGen = RadioAccessTechnology.fromNetworkType(android11Support.getNetworkType(applicationContext))
            }
        } else {
            techAndGen = RadioAccessTechnology.fromNetworkType(android11Support.getNetworkType(applicationContext))
        }
        if (techAndGen == null) {
            cellularBinder.bindDefault(applicationContext)
            return@coroutineScope speedTestResult
        }

        // Enum comparison follows declaration order, so only technologies declared from THREE_G to
        // FIVE_G_NSA_MMWAVE inclusive are tested.
        if (techAndGen > RadioAccessTechnology.FIVE_G_NSA_MMWAVE || techAndGen < RadioAccessTechnology.THREE_G) {
            Logger.info("SpeedTestCollector", "Current RAT is $techAndGen. Skip speedtest")
            cellularBinder.bindDefault(applicationContext)
            return@coroutineScope speedTestResult
        }

        // Without ping support the ping metrics are reported as zero
        val ping = if (wrapper.isPingAvailable().not()) {
            PingResult(0L, 0L)
        } else {
            speedTest.measurePing(wrapper.pingAddress())
        }

        // This aborts only when ping was supported; without support the zero PingResult is kept.
        if (ping?.latency == null || ping.jitter == null) {
            if (wrapper.isPingAvailable()) {
                Logger.info("SpeedTestCollector", "Cannot measure ping metrics")
                cellularBinder.bindDefault(applicationContext)
                return@coroutineScope null
            }
        }

        val bendwidth = speedTest.measureBandwidth(applicationContext, wrapper.speedTestAddress()) ?: run {
            cellularBinder.bindDefault(applicationContext)
            return@coroutineScope null
        }

        // Both measurements run concurrently in this scope and are awaited below.
        val extendedAttrs = async { speedTest.measureThroughput(applicationContext, wrapper.speedTestAddress()) }
        val measurements = async { speedTestRunner.run(applicationContext, "SpeedTestCollector", 720000L, 60) }

        speedTestResult = try {
            val runnerResult = measurements.await()
            val throughput = extendedAttrs.await() ?: run {
                cellularBinder.bindDefault(applicationContext)
                // This return is inside the try, so the finally block also runs and bindDefault is
                // called twice on this path.
                return@coroutineScope null
            }
            val measurement = SpeedTestMeasurement(
                techAndGen.ordinal,
                throughput,
                bendwidth,
                ping?.latency,
                ping?.jitter,
                runnerResult.samples,
                runnerResult.timestamps,
                intervalMillis(),
                metadata
            )
            TransmissionValue(key = throwingKey, measurements = listOf(measurement))
        } catch (e: Exception) {
            Logger.info("SpeedTestCollector", e.message.toString())
            null
        } finally {
            // Runs after success, a null throughput and a caught exception alike.
            cellularBinder.bindDefault(applicationContext)
        }

        speedTestResult
    }
}
