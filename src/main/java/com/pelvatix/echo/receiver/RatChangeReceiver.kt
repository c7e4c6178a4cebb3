/*
 * Reacts to connectivity-change broadcasts by working out the current radio access technology
 * (RAT), pushing it to home-screen widgets and recording real changes. onReceive drops null input
 * and quiet-time periods, then handleConnectivityChange checks the IMEI and action, treating Wi-Fi
 * as a widget-only update. For other connections a coroutine on IO resolves the RAT, and under a
 * file-wide mutex dispatchRatChange compares it with the last known RAT, notifies DriveTestService
 * and stores it. The returned record is appended to the store's list, and then a single delayed
 * worker is queued to handle the list.
 */
package com.pelvatix.echo.receiver

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.pelvatix.echo.R
import com.pelvatix.echo.domain.worker.handler.RatChangeHandlerWorker
import com.pelvatix.echo.service.DriveTestService
import com.pelvatix.echo.ui.widget.WidgetRegistry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import unnamed.AppLog
import unnamed.Imei
import unnamed.Rat
import unnamed.RatChangeExtras
import unnamed.RatChangeRecord
import unnamed.RatDetector
import unnamed.RatFeatures
import unnamed.RatResolver
import unnamed.RatStore
import unnamed.launchOn
import java.util.concurrent.TimeUnit

// Shared across receiver instances so one change is read, dispatched and queued at a time.
private val ratChangeMutex = Mutex()

open class RatChangeReceiver : BaseReceiver() {

    // Created lazily on first use and held per receiver instance, like ratResolver below.
    val ratDetector: RatDetector by lazy {
        RatDetector()
    }

    val ratResolver: RatResolver by lazy {
        RatResolver()
    }

    override fun onReceive(
        context: Context?,
        intent: Intent?
    ) {
        if (context == null) {
            return
        }
        if (intent == null || intent.action == null) {
            return
        }
        // Skips everything during quiet time, including the widget update.
        if (isNetworkQuietTime(context)) {
            AppLog.debug("RatChangeReceiver", "RAT Change is skipped due to network quiet time is in progress")
            return
        }


        handleConnectivityChange(context, intent)
    }

    fun handleConnectivityChange(context: Context, intent: Intent) {
        val imei = Imei.get(context)
        // A null or empty IMEI stops handling before the action is even checked.
        if (imei.isNullOrEmpty()) {
            AppLog.warn("RatChangeReceiver", "Could not get IMEI!")
            return
        }

        // CONNECTIVITY_CHANGE
        if (intent.action == context.getString(R.string.echolib_CONNECTIVITY_CHANGE)) {
            AppLog.info(
                "RatChangeReceiver",
                "onReceive: CONNECTIVITY_CHANGE, extras[networkInfo]=${intent.extras?.get("networkInfo")}"
            )
            // Wi-Fi only refreshes widgets with Rat.WIFI; no record is stored and no worker is
            // queued.
            if (isConnectedToWifi(context, intent)) {
                notifyWidgets(context, Rat.WIFI)
                AppLog.debug("RatChangeReceiver", "Connected to wifi, ignore intent")
            } else {
                try {
                    launchOn(Dispatchers.IO) {
                        // Resolution is a suspend call, so it runs inside the IO coroutine; a null
                        // result ends the coroutine with no widget update or record.
                        val rat = resolveCurrentRat(context, intent) ?: return@launchOn

                        // Widgets are told before the lock, so they refresh even when the RAT
                        // matches the previous one and no record is made.
                        notifyWidgets(context, rat)

                        // The lock spans the read of the previous RAT through the append, so two
                        // broadcasts cannot both read the same previous RAT and each record the
                        // same change.
                        ratChangeMutex.withLock {
                            val dispatched = dispatchRatChange(
                                context = context,
                                rat = rat
                            )

                            if (dispatched != null) {
                                addToReceivedQueue(context, dispatched)

                                enqueueRatHandlerWork(context)
                            }
                        }
                    }
                } catch (_: Exception) {

                }
            }
        }

    }

    fun isConnectedToWifi(
        context: Context,
        intent: Intent
    ): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val network = cm?.activeNetwork
        val caps = cm?.getNetworkCapabilities(network)

        // False when the manager, active network or its capabilities are null.
        val connectedToWifiBasedOnConnectivityService =
            caps?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true

        // Check if provided intent is wifi intent
        val ni = intent.extras?.get("networkInfo") as? NetworkInfo
        // The intent extra must report both a CONNECTED state and the Wi-Fi type.
        val connectedToWifiBasedOnInputIntent =
            ni != null && ni.state == NetworkInfo.State.CONNECTED && ni.type == ConnectivityManager.TYPE_WIFI


        AppLog.debug(
            "RatChangeReceiver",
            "connectedToWifiBasedOnConnectivityService: $connectedToWifiBasedOnConnectivityService," +
                    "connectedToWifiBasedOnInputIntent: $connectedToWifiBasedOnInputIntent"
        )

        // Either source is enough to count as Wi-Fi.
        return connectedToWifiBasedOnConnectivityService || connectedToWifiBasedOnInputIntent
    }

    private fun enqueueRatHandlerWork(context: Context) {
        val workManager = WorkManager.getInstance(context)

        val request = OneTimeWorkRequest.Builder(RatChangeHandlerWorker::class.java)
            .addTag("RatChangeHandlerWorker")
            .setInitialDelay(1000L, TimeUnit.MILLISECONDS)
            .build()

        // KEEP drops this request while a worker with the same name is pending or running, so
        // several changes within the one-second delay leave several records but start one run.
        workManager.enqueueUniqueWork(
            "RatChangeHandlerWorker", ExistingWorkPolicy.KEEP, request
        )
    }

    private fun notifyWidgets(context: Context, rat: Rat?) {
        if (rat != null) {
            val widgets = WidgetRegistry.widgetClasses()
            for (widget in widgets) {
                // Sends an explicit intent to each registered widget class, carrying the RAT as
                // the extra.
                context.sendBroadcast(Intent(context, widget).apply {
                    setAction("com.pelvatix.echo.action.ACTION_WIDGET_RAT_CHANGED")
                    putExtra("widget_rat_mode", rat)
                })
            }
        }
    }

    private suspend fun dispatchRatChange(
        context: Context,
        rat: Rat
    ): RatChangeRecord? {
        // The same timestamp goes into the broadcast extras and the returned record.
        val timestamp = System.currentTimeMillis()

        // The latest queued record takes precedence over the stored RAT
        val fromRat = RatStore.get(context).data.firstOrNull()?.let { state ->
            if (state.records.isNotEmpty()) state.records.last().rat else state.rat
        }

        // If same state, skip processing
        if (fromRat == rat) {
            AppLog.debug(
                "RatChangeReceiver",
                "fromRat($fromRat) == rat($rat), ignoring"
            )
            // Returning null tells the caller not to append a record or queue the worker.
            return null
        }

        // With an empty or missing store, fromRat is null, so any RAT counts as a change and the
        // ordinal extra is null. Example: stored LTE, no records, new NR sends LTE→NR and returns
        // that record; a later NR broadcast reads NR from the last record and is ignored.
        DriveTestService.sendAction(
            context = context,
            action = "com.pelvatix.echo.action.RAT_CHANGE",
            extras = RatChangeExtras(
                fromRatOrdinal = fromRat?.ordinal,
                rat = rat.ordinal,
                timestamp = timestamp,
            ).toBundle()
        )

        // The stored RAT is set before the record is appended, so both agree once the lock is
        // released.
        updateRatInStore(context, rat)

        return RatChangeRecord(
            rat = rat,
            fromRat = fromRat,
            timestamp = timestamp
        )
    }

    private suspend fun addToReceivedQueue(
        context: Context,
        record: RatChangeRecord
    ) {
        AppLog.debug("RatChangeReceiver", "Add to receivedQueue: $record")

        RatStore.get(context).updateData {
            // Copies the list and appends without checking for duplicates; dispatchRatChange's
            // comparison is what keeps repeats out.
            val records = it.records.toMutableList()

            records.add(record)

            it.copy(records = records)
        }
    }

    suspend fun updateRatInStore(context: Context, rat: Rat) =
        RatStore.get(context).updateData { store ->
            store.copy(
                rat = rat
            )
        }

    // Open so subclasses can replace it. Checks run in order: lost connection always gives
    // UNKNOWN, even with the feature off; with the feature disabled only the fallback is used;
    // otherwise the detector is tried first and the fallback is used when it returns null.
    open suspend fun resolveCurrentRat(context: Context, intent: Intent): Rat? {
        return when {
            ratResolver.isLostConnection(context) -> {
                AppLog.debug("RatChangeReceiver", "Lost connection case -> Rat.UNKNOWN")
                Rat.UNKNOWN
            }

            !RatFeatures.isEnabled() -> {
                // Feature disabled -> fallback only
                ratResolver.fallbackRat(context)
            }

            else -> {
                // Try detector first, fallback if null
                ratDetector.detect(context, "RatChangeReceiver", ratResolver)
                    ?: ratResolver.fallbackRat(context)
            }
        }
    }

    companion object
}
