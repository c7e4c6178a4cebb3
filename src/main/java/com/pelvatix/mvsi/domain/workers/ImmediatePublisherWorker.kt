package com.pelvatix.mvsi.domain.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import unnamed.CellularBinder
import unnamed.DataCache
import unnamed.DeviceIdProvider
import unnamed.MqttPublisher
import unnamed.LocationClient
import unnamed.Logger
import unnamed.PublishPayload
import unnamed.MqttSettings
import unnamed.readDeviceInfo

internal class ImmediatePublisherWorker(
    appContext: Context,
    params: WorkerParameters,
) : CoroutineWorker(appContext, params) {

    companion object {
        private const val TAG = "ImmediatePublisher"
    }

    private val locationHelper = LocationClient(appContext)
    private val publisher: MqttPublisher =
        MqttPublisher(appContext, MqttSettings(appContext))
    private val cache : DataCache by lazy { DataCache() }

    override suspend fun doWork(): Result {

        Logger.debug(TAG, "ImmediatePublisherWorker started")
        val location =
            locationHelper.getLocation(
                100,
                TAG
            ) ?: run {
                Logger.error(TAG, "Get location == null")
                // Returning success means a missing location drops this event with no WorkManager
                // retry.
                return Result.success()
            }


        val data = cache.collect(applicationContext, TAG, 120000L, 10)
        val p = PublishPayload(
            inputData.getInt("EventKey", 0),
            inputData.getString("EventDataKey"),
            data.primaryItems(),
            data.secondaryItems(),
            location,
            readDeviceInfo(applicationContext),
            DeviceIdProvider.getDeviceId(applicationContext)
        )

        // Publishing has to go over the cellular network.
        val bindStatus = CellularBinder().bind(applicationContext, TAG, 10000)
        // Without a cellular binding nothing is sent, and the work still ends as success, so it is
        // not retried.
        if (!bindStatus) {
            Logger.error( TAG, "Cannot bind to cellular network")
            return Result.success()
        }

        if (publisher.connect()) {
            val data = p.serialize()
            // The size check runs on the serialized string before publishing, so an oversized
            // payload is never sent and is only logged with its UTF-8 byte count.
            if (!MqttPublisher.isTooLarge(data)) {
                val result = publisher.publish(data)
                if (result) {
                    Logger.info(
                        TAG,"""Event data:${
                            data.chunked(200).joinToString("\n")
                        } published"""
                    )

                } else {
                    Logger.error(TAG, """Sending error""")
                }
            } else {
                val dataSize = data.toByteArray(Charsets.UTF_8).size
                Logger.error(TAG, "Size of the data to be published is $dataSize, too large to send - split")
            }
            // Disconnect runs after every connected attempt, whether publishing succeeded, failed
            // or was skipped for size.
            publisher.disconnect()
        } else {
            Logger.error(TAG, """Connecting error""")
        }

        // Every outcome, including send and connect errors, reports success, so failed publishes
        // are never retried.
        return Result.success()



    }
}
