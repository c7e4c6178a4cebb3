package com.pelvatix.mvsi.domain.odr

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import com.google.android.gms.location.Priority
import unnamed.CommandType
import unnamed.GeoPoint
import unnamed.GeoUtils
import unnamed.LocationClient
import unnamed.Logger
import unnamed.MqttClient
import unnamed.OdrRequest
import unnamed.OdrResponse
import unnamed.OdrTopicProvider

/**
 * Coroutine Worker to handle ODR requests.
 * Handles work logic, checks if the request is relevant (radius, time),
 * builds response and sends it to MQTT.
 * @see OdrResponder
 * @see FakeODRHandlerWorker
 * @param appContext - Application context.
 * @param params - Worker parameters.
 */
open class ODRHandlerWorker(appContext: Context, params: WorkerParameters) : CoroutineWorker(appContext, params) {
    val locationSource: LocationClient = LocationClient(appContext)
    var odrTopicProvider: OdrTopicProvider = OdrTopicProvider(appContext)
    val mqttClient: MqttClient = MqttClient(appContext, odrTopicProvider)

    protected open suspend fun processRequest(request: OdrRequest) {

        // The ttl is checked before the location request, which can take time, so expired requests
        // skip it.
        if (!isWithinTtl(request)) {
            Logger.warn(LOG_TAG, "Out of ttl")
            return
        }

        val location = locationSource.requestLocation(
            priority = Priority.PRIORITY_HIGH_ACCURACY,
            logTag = LOG_TAG
        )

        // No location means the request cannot be placed in its radius, so nothing is sent.
        if (location == null) {
            Logger.warn(LOG_TAG, "Receiving location error ")
            return
        }

        // Only devices inside the requested circle respond; the rest stay silent.
        if (!GeoUtils.isInRadius(request.location, location, request.radius)) {
            Logger.warn(LOG_TAG, "point is not in radius")
            return
        }

        val data = buildResponse(request, location)
        if (data != null) {
            if (mqttClient.isConnected()) {
                if (mqttClient.publish(data)) {
                    Logger.info(LOG_TAG, "Sending FCM $data successful")
                } else {
                    Logger.warn(LOG_TAG, "Failed to send ORD response")
                }
                // Disconnects only when the client was connected, whether or not the publish
                // succeeded.
                mqttClient.disconnect()
            } else {
                Logger.warn(LOG_TAG, "Mqtt connection error")
            }
        } else {
            Logger.warn(LOG_TAG, "Collecting data error")
        }
    }

    override suspend fun doWork(): Result {
        Logger.info(LOG_TAG, "Worker started, ODR topic: ${odrTopicProvider.topic()}")
        try {
            @Suppress("UNCHECKED_CAST")
            val onDemandDataRequest: OdrRequest? = parseRequest(
                inputData.keyValueMap as Map<String, String>
            )
            if (onDemandDataRequest != null) {
                processRequest(onDemandDataRequest)
            } else {
                Logger.debug(LOG_TAG, "onDemandDataRequest is null")
            }
        } catch (e: Exception) {
            // Exceptions are logged and swallowed, and success is returned regardless, so
            // WorkManager never retries a request.
            Logger.warn(LOG_TAG, e.message.toString())
        }
        return Result.success()
    }

    private suspend fun buildResponse(request: OdrRequest, location: GeoPoint): String? {
        val odrResponder = OdrResponder()
        val data: OdrResponse? = odrResponder.respond(
            sessionId = request.sessionId,
            commandType = request.command,
            context = this.applicationContext as Context,
            location = location
        )
        return data?.toJson()
    }

    private fun isWithinTtl(request: OdrRequest): Boolean {
        // Uses OdrResponder.currentTimeMillis(); the fake worker reads System.currentTimeMillis()
        // directly.
        val currentTime = OdrResponder.currentTimeMillis()
        val endOfRequest = request.startTimestamp + request.ttl
        // The end is inclusive: a request is still valid at exactly startTimestamp + ttl.
        return currentTime <= endOfRequest
    }

    private fun parseRequest(inputMap: Map<String, String>): OdrRequest? {
        var request: OdrRequest? = null
        try {
            // Any missing key or unknown command code throws NullPointerException through !!,
            // which gives null.
            request = OdrRequest(
                startTimestamp = inputMap["startTimestamp"]!!.toLong(),
                ttl = inputMap["ttl"]!!.toLong(),
                command = CommandType.fromCode(inputMap["command"]!!.toInt())!!,
                sessionId = inputMap["sessionId"]!!,
                location = GeoPoint(
                    latitude = inputMap["lat"]!!.toDouble(),
                    longitude = inputMap["lon"]!!.toDouble(),
                    0.0,
                    0.0f,
                    0.0f,
                ),
                radius = inputMap["radius"]!!.toFloat()
            )
            Logger.verbose("FcmClientService", "Parsed request: $request")
        } catch (e: NullPointerException) {
            Logger.error(LOG_TAG, "Parsing error", e)
        }
        return request
    }

    companion object ODRHandlerWorkerCompanion {
        private const val LOG_TAG = "ODRHandlerWorker"
    }


}
