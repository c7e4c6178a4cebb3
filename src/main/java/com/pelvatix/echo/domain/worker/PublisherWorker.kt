/*
 * Uploads collected call-drop and FRC events as a background WorkManager job, then removes what it
 * sent from the event store. publishAll reads one snapshot of the store and keeps it in snapshot.
 * It converts each event list to DTOs tagged with deviceId and sends each non-empty list with the
 * IMEI through PublishClient. The clear methods must run after snapshot is set, since they remove
 * only the events it holds. Call drops are handled before FRC events, and a toast reports each
 * outcome when UserInteractionManager allows it.
 */
package com.pelvatix.echo.domain.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.pelvatix.echo.data.transport.rest.dto.CallDropDto
import com.pelvatix.echo.data.transport.rest.dto.FRCDto
import com.pelvatix.echo.data.transport.rest.dto.toJson
import com.pelvatix.echo.domain.UserInteractionManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import unnamed.CallDropEvent
import unnamed.CollectedEvents
import unnamed.Imei as DeviceIdentity
import unnamed.EchoLog as EchoLogger
import com.pelvatix.echo.R.string as EchoStrings
import unnamed.FrcEvent
import unnamed.PublishClient
import unnamed.ApiConfig as ServiceConfig
import unnamed.ServiceFactory
import unnamed.StoreState
import unnamed.ToastLength
import unnamed.Toasts
import unnamed.eventStore

class PublisherWorker(appContext: Context, params: WorkerParameters) :
    CoroutineWorker(appContext, params) {

    /**
     * Built on first use, so no client is created when there is nothing to send or no IMEI is
     * available.
     */
    private val apiClient by lazy {
        PublishClient(applicationContext, ServiceFactory.create(appContext, ServiceConfig(appContext)))
    }

    /**
     * Read once per worker instance, so both publish blocks see the same value; null means the
     * events are discarded instead of sent.
     */
    private val imei by lazy { DeviceIdentity.getImei(applicationContext) }
    private val deviceId by lazy { DeviceIdentity.getDeviceId(applicationContext) }

    /**
     * Set by publishAll before any clear runs; while it is null, the clear methods remove nothing.
     */
    private var snapshot: CollectedEvents? = null


    override suspend fun doWork(): ListenableWorker.Result {
        EchoLogger.debug(TAG, "doWork")
        if (publishAll()) {
            return ListenableWorker.Result.success()
        }

        return ListenableWorker.Result.success()
    }

    private suspend fun publishAll() : Boolean {
        var isSuccess = true
        // One snapshot is read. Later clears remove only the events of this snapshot, so events
        // added after this read are kept.
        val stored = readStoredItems().also { EchoLogger.info(TAG, "Took from store: $it") }
        snapshot = stored.events

        // Null rather than an empty list when there are no call drops, so the let block, its
        // network call and its toast are skipped.
        val calldrops = toCallDropDtos(stored.events)
        calldrops?.let {
            EchoLogger.debug(TAG, "publish(Calldrops list size:${calldrops.size}): ${calldrops.toJson()}")
            // Copied into a local so the null check can smart-cast, which the delegated lazy
            // property itself does not allow.
            val imei = imei
            if (imei == null) {
                // Without an IMEI the data cannot be sent, so it is dropped
                clearCallDrops()
                val message = applicationContext.getString(EchoStrings.echolib_could_not_get_imei_data_cleaned_up)
                EchoLogger.error(TAG, message)
                showMessage(message)
            } else {
                if (apiClient.publishCallDrops(imei, it)) {
                    showMessage(applicationContext.getString(EchoStrings.echolib_call_drop_was_published))
                    clearCallDrops()
                } else {
                    EchoLogger.error(TAG, "Can't upload $calldrops")
                    showMessage(applicationContext.getString(EchoStrings.echolib_call_drop_was_not_published))
                    isSuccess = false
                }
            }
        }

        // Processed even when the call-drop upload failed; the FRC list comes from the same
        // snapshot as the call drops.
        val frc = toFrcDtos(stored.events)
        frc?.let {
            EchoLogger.info(TAG, "publish(FRC list size:${frc.size}): ${frc.toJson()}")
            val imei = imei
            if (imei == null) {
                clearFrcData()
                val message = applicationContext.getString(EchoStrings.echolib_could_not_get_imei_data_cleaned_up)
                EchoLogger.error(TAG, message)
                showMessage(message)
            } else {
                if (apiClient.publishFrc(imei, it)) {
                    showMessage(applicationContext.getString(EchoStrings.echolib_rat_changes_was_published))
                    clearFrcData()
                } else {
                    EchoLogger.error(TAG, "Can't upload $frc")
                    showMessage(applicationContext.getString(EchoStrings.echolib_rat_changes_was_not_published))
                    return false
                }
            }
        }
        return isSuccess
    }

    /**
     * Toasts must be shown on the main thread, so the call switches to Dispatchers.Main; when
     * needToAskUser returns false, nothing is shown.
     */
    private suspend fun showMessage(message: String) {
        if (UserInteractionManager.needToAskUser(applicationContext)) {
            withContext(Dispatchers.Main) {
                Toasts.show(applicationContext, message, ToastLength.SHORT)
            }
        }
    }

    /**
     * Takes the first value of the store's data flow, its current state, rather than keeping a
     * subscription open.
     */
    private suspend fun readStoredItems(): StoreState =
        applicationContext.eventStore.data.first()

    private suspend fun clearCallDrops() {
        // Only the call drops of the snapshot are removed; every other field is copied from the
        // current state so that other data survives.
        val sent = snapshot?.callDrops.orEmpty()
        // Removal is by equality: with a snapshot of drops A and B and a store now holding A, B
        // and C, only C is left, and a newer drop equal to A would be removed as well.
        applicationContext.eventStore.updateData { current ->
            current.copy(
                events = current.events.copy(
                    callDrops = current.events.callDrops.filterNot { it in sent },
                    frcEvents = current.events.frcEvents,
                    metadata = current.events.metadata,
                ),
                items = current.items,
                settings = current.settings,
            )
        }
    }

    private suspend fun clearFrcData() {
        // Only the FRC events of the snapshot are removed; call drops, metadata, items and
        // settings are kept.
        val sent = snapshot?.frcEvents.orEmpty()
        // The same equality rule applies to FRC events: anything equal to a sent event is dropped,
        // including equal copies stored after the snapshot was read.
        applicationContext.eventStore.updateData { current: StoreState ->
            current.copy(
                events = current.events.copy(
                    callDrops = current.events.callDrops,
                    frcEvents = current.events.frcEvents.filterNot { it in sent },
                    metadata = current.events.metadata,
                ),
                items = current.items,
                settings = current.settings,
            )
        }
    }

    /**
     * Each event becomes one DTO carrying the same deviceId; for example, three stored drops give
     * a list of three DTOs, and none gives null.
     */
    private fun toCallDropDtos(events: CollectedEvents): List<CallDropDto>? {
        return if (events.callDrops.isNotEmpty()) {
            events.callDrops.map { original: CallDropEvent ->
                CallDropDto(original, deviceId)
            }
        } else {
            null
        }
    }

    private fun toFrcDtos(src: CollectedEvents): List<FRCDto>? {
        return if (src.frcEvents.isNotEmpty()) {
            src.frcEvents.map { original: FrcEvent ->
                FRCDto(original, deviceId)
            }
        } else {
            null
        }
    }

    companion object {
        /**
         * Log tag used by every message this worker writes.
         */
        const val TAG = "PublisherWorker"
    }

}
