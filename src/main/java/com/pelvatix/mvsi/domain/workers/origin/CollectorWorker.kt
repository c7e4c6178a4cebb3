package com.pelvatix.mvsi.domain.workers.origin

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.coroutineScope
import unnamed.CollectedData
import unnamed.CollectedDataStore
import unnamed.CollectorSource
import unnamed.Logger
import unnamed.Toaster

abstract class CollectorWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params), CollectorSource {

    abstract val collectorName: String

    val dataStore = CollectedDataStore(appContext)

    fun getCurrentTimeMillis(): Long {
        return System.currentTimeMillis()
    }

    override suspend fun doWork(): Result = coroutineScope {
        Logger.i(TAG, "$collectorName started")
        Toaster.show(applicationContext, "$collectorName started")

        // Unmet requirements end with success rather than failure, so WorkManager does not retry
        // this run.
        if (!requirementsMet()) {
            Logger.e(TAG, "Requirements for $collectorName work are not met")
            return@coroutineScope Result.success()
        }

        // The date uses the local time zone and default locale, and the same string is passed to
        // both collect and storeCollected.
        val currentDate = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Calendar.getInstance().time)
        // A null result ends the run quietly, with no log or toast, unlike a null from collect.
        val rawData = dataStore.readData(100, collectorName)
        rawData ?: return@coroutineScope Result.success()

        val collectedData = collect(currentDate, rawData)
        // Both failure paths still return success, so a collection error never triggers a
        // WorkManager retry.
        if (collectedData == null) {
            Logger.e(TAG, "Error while collecting $collectorName")
            Toaster.show(applicationContext, "$collectorName no data or error")
        } else {
            Logger.i(TAG, "Collected($collectorName): $collectedData")

            storeCollected(currentDate, collectedData)
            Logger.v(TAG, "Stored($collectorName)")
            Toaster.show(applicationContext, "$collectorName data collected")
        }
        Result.success()
    }

    abstract suspend fun storeCollected(currentDate: String, collectedData: CollectedData)

    companion object {
        private val TAG: String = "Collector"
    }
}
