package com.pelvatix.mvsi.domain.odr

import android.content.Context
import androidx.work.WorkerParameters
import kotlinx.coroutines.delay
import unnamed.AppInfo
import unnamed.CellSnapshotFactory
import unnamed.CommandType
import unnamed.MvsiDeviceInfoProvider as DeviceInfoProvider
import unnamed.GeoUtils
import unnamed.Logger
import unnamed.OdrNetworkData as NetworkData
import unnamed.NetworkType
import unnamed.OdrRequest
import unnamed.OdrResponse
import unnamed.SpeedTestData
import kotlin.random.Random

/**
 * Fake debug worker (see [Config.USE_FAKE_ODR_RESPONSE]), that returns fake data and sends it to MQTT.
 * @param appContext - Application context.
 * @param params - Worker parameters.
 */
class FakeODRHandlerWorker(appContext: Context, params: WorkerParameters) : ODRHandlerWorker(appContext, params) {

    override suspend fun processRequest(request: OdrRequest) {
        val ttlEnd = request.startTimestamp + request.ttl
        val responses = mutableListOf<OdrResponse>()
        when (request.command) {
            CommandType.CollectNetwork -> {
                responses.addAll(
                    generateNetworkData(request)
                )
            }
            CommandType.CollectSpeedTest -> {
                responses.addAll(
                    generateSpeedTestData(request)
                )
            }
            else -> return
        }
        if (responses.isEmpty()) {
            Logger.warn(LOG_TAG, "No data was generated")
            return
        }
        if (!mqttClient.isConnected()) {
            Logger.warn(LOG_TAG, "Mqtt connection error")
            return
        }
        val parcelModifier = 100

        for (i in responses.indices) {
            val response = responses[i]
            val data = response.toJson()
            if (mqttClient.publish(data)) {
                Logger.debug(LOG_TAG, "Sending FCM $data successful")
            } else {
                Logger.warn(LOG_TAG, "Failed to send ORD response")
            }
            // Spread the remaining ttl over the parcels still to be sent
            val delay = ((ttlEnd - System.currentTimeMillis()) / (parcelModifier - (i + 1))).coerceIn(1L, 1000L)
            delay(delay)
            // Stops once i + 1 reaches responses.size - 1, so with 100 responses the loop ends
            // after index 98 and the last parcel is never published.
            if (i + 1 >= responses.size - 1 || System.currentTimeMillis() > ttlEnd) {
                Logger.debug(LOG_TAG, "All parcel was sent(${i + 2}:{$parcelModifier}) or out of ttl")
                break
            }
        }
        // Disconnects only after the loop; the empty-result and not-connected returns above leave
        // the client as it is.
        mqttClient.disconnect()
    }

    private fun generateNetworkData(request: OdrRequest): List<OdrResponse> {
        val responses = mutableListOf<OdrResponse>()
        // Signal falls linearly from 4 at the centre to 0 at the radius, clamped to 1..4. With
        // radius 100 the step is 0.04, so a point 50 away gets 4 - 2 = 2.
        val signalStep = 4.0 / request.radius
        repeat(100) {
            val newGeopoint = GeoUtils.moveLocation(request.location, request.radius.toLong())
            val signalLevel = (4.0 - GeoUtils.distance(newGeopoint, request.location) * signalStep).toInt().coerceIn(1, 4)
            // Draws only network types from FOUR_G onward in enum order, with the upper bound
            // exclusive.
            val networkType = NetworkType.values()[Random.nextInt(NetworkType.FOUR_G.ordinal, NetworkType.values().size)]
            val cellSnapshot = CellSnapshotFactory.create(networkCode = networkType.code())
            val networkTypeValue: Int = networkType.ordinal
            val cellIds = cellSnapshot.cellIds()
            val signalLevels = cellSnapshot.signalLevels()
            val dbm = signalLevels
            val timeStamp = System.currentTimeMillis()
            val networkData = NetworkData(
                networkType = networkTypeValue,
                signalLevel = signalLevel,
                dbm = dbm,
                cellId = cellIds,
                timeStamp = timeStamp,
                location = newGeopoint
            )
            val response = OdrResponse(
                networkData = networkData,
                sessionId = request.sessionId,
                location = newGeopoint,
                deviceInfo = DeviceInfoProvider.collect(applicationContext),
                packageName = AppInfo.packageName(applicationContext)
            )
            responses.add(response)
        }
        return responses
    }

    private fun generateSpeedTestData(request: OdrRequest): List<OdrResponse> {
        val responses = mutableListOf<OdrResponse>()
        // Speed drops from 200 at the centre while ping and jitter rise with distance. With radius
        // 100, a point 50 away gives speed 100, ping 75, jitter 10.
        val speedStep = 200.0 / request.radius
        val pingStep = 150.0 / request.radius
        val jitterStep = 20.0 / request.radius
        repeat(100) {
            val newGeopoint = GeoUtils.moveLocation(request.location, request.radius.toLong())
            val rawDistance = GeoUtils.distance(newGeopoint, request.location)
            // Each value is clamped so points at or beyond the radius stay within 1..200, 1..150
            // and 1..20.
            val speed = (200.0 - rawDistance * speedStep).coerceIn(1.0, 200.0)
            val ping = (rawDistance * pingStep).coerceIn(1.0, 150.0)
            val jton = (rawDistance * jitterStep).coerceIn(1.0, 20.0)
            val networkType =
                NetworkType.values()[Random.nextInt(NetworkType.FOUR_G.ordinal, NetworkType.values().size)]
            val cellSnapshot = CellSnapshotFactory.create(networkCode = networkType.code())
            val speedTestData = SpeedTestData(
                networkType = networkType.ordinal,
                upload = speed,
                download = speed,
                ping = ping.toLong(),
                jitter = jton.toLong(),
                dbm = cellSnapshot.signalLevels(),
                cellId = cellSnapshot.cellIds(),
                timeStamp = System.currentTimeMillis(),
                location = newGeopoint
            )
            val response = OdrResponse(
                speedTestData = speedTestData,
                sessionId = request.sessionId,
                location = newGeopoint,
                deviceInfo = DeviceInfoProvider.collect(applicationContext),
                packageName = AppInfo.packageName(applicationContext)
            )
            responses.add(response)
        }
        return responses
    }


    companion object FakeODRHandlerWorkerCompanion {
        private const val LOG_TAG = "FakeODRHandlerWorker"
    }


}
