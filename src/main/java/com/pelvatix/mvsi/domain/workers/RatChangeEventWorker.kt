/*
 * Records changes in the device's RAT from a WorkManager coroutine worker, taking the RAT from the
 * input data or, on API R and above, from a detector. Each run compares the new RAT with the last
 * logged event and credits the time spent on the previous RAT to a per-day totals entry. A
 * location fix and battery reading are then saved as a new event for the day. RatDataStore holds
 * the shared state: the current RAT with its start time since boot, plus a history of days keyed
 * by date string, each holding durations and events. Durations are always written before the
 * event, and the event is only written when a location is obtained.
 */
package com.pelvatix.mvsi.domain.workers

import android.content.Context
import android.os.Build
import android.os.SystemClock
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import unnamed.AppLog
import unnamed.BatteryReader
import unnamed.LocationClient
import unnamed.Rat
import unnamed.RatChangeTracker
import unnamed.RatData
import unnamed.RatDataStore
import unnamed.RatDay
import unnamed.RatDetector
import unnamed.RatDurations
import unnamed.RatEvent
import unnamed.RatEvents
import unnamed.RatHistoryHelper
import unnamed.RatResolver
import unnamed.SdkChecks
import unnamed.indexedDayFor

class RatChangeEventWorker(appContext: Context, params: WorkerParameters) :
    CoroutineWorker(appContext, params) {

    private val locator: LocationClient = LocationClient(
        appContext
    )
    /**
     * Created on first use, so a battery reader is only built on runs that reach the event-storing
     * branch.
     */
    private val store: BatteryReader by lazy { BatteryReader() }

    override suspend fun doWork(): Result = coroutineScope {
        AppLog.info(TAG, "RatChangeEventWorker started with inputData: $inputData")
        // When the input has no ratKey, or parsing gives null, detection is tried, and only on API
        // R and above; below that rat stays null.
        val ratKey = inputData.getString(RAT_KEY)
        var rat = ratKey?.let { Rat.fromString(it) }
        if (rat == null) {
            if (SdkChecks.isAtLeastR()) {
                rat = RatDetector().detect(applicationContext, TAG, RatResolver())
            } else {
                AppLog.error(
                    TAG,
                    "Cannot get rat info Build.VERSION.SDK_INT(${Build.VERSION.SDK_INT}) < Build.VERSION_CODES.R",
                )
            }
        }
        // A local-time date string with four-digit year, two-digit month and day and no
        // separators, used as the key for both the day's durations and its events.
        val day = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
            .format(Calendar.getInstance().time)
        RatChangeTracker()

        when {
            rat == null -> {
                AppLog.error(TAG, "rat is null, dumping current rat to data")
                RatHistoryHelper.dumpCurrentRat(
                    dateKey = day,
                    updateTime = SystemClock.elapsedRealtime(),
                    context = applicationContext,
                )
            }

            else -> {
                // Null when there is no history yet; since null never equals an ordinal, the first
                // logged RAT always takes the event branch.
                val previousRat = fetchPreviousRat()
                // The new RAT is compared with the last logged event, not with currentRat, so a
                // repeat of the same RAT adds no event; durations move only if currentRat differs.
                if (previousRat == rat.ordinal) {
                    if (RatDataStore.get(applicationContext).data.first().currentRat.rat != rat) {
                        recordRatChange(rat, day)
                    }
                    AppLog.info(TAG, "Previous rat is equal new, exiting ...")
                } else {
                    val result = recordRatChange(rat, day)
                    AppLog.info(TAG, "Current Rat $rat store result: $result")
                    // A null result still leaves the durations from the line above saved; only the
                    // event is skipped.
                    val location = locator.getLocation(100, TAG)
                    if (location != null) {
                        val batteryInfo = store.read(applicationContext, TAG, 120000L, 10)
                        val ratEvent = RatEvent(
                            rat = rat.ordinal,
                            previousRat = previousRat,
                            batteryLevel = batteryInfo.level,
                            batteryStatus = batteryInfo.status,
                            timestamp = System.currentTimeMillis(),
                            location = location,
                        )
                        val storeResult = storeRatFor(day, ratEvent)
                        if (storeResult.history.isNotEmpty()) {
                            AppLog.debug(
                                TAG,
                                "$ratEvent stored, and durations has been updated: ${storeResult.history.last().ratDurations.durations}",
                            )
                        }
                    } else {
                        AppLog.error(TAG, "Get location == null, exiting ...")
                    }
                }
            }
        }
        // Success is returned on every path, including a null RAT or a missing location, so
        // WorkManager never retries a run.
        Result.success()

    }

    companion object {
        private const val TAG = "RatChangeEventWorker"
        /**
         * Input data key that callers use to pass the RAT name.
         */
        private const val RAT_KEY = "ratKey"

        /**
         * Mirrors the API R check that gates RAT detection in doWork.
         */
        fun isSdkSupported() = SdkChecks.isAtLeastR()
    }

    /**
     * Reads the RAT ordinal of the newest event in the last history day only; a last day with no
     * events gives null even if earlier days have events.
     */
    private suspend fun fetchPreviousRat(): Int? {
        val result = RatDataStore.get(applicationContext).data
        val histories = result.first().history
        if (histories.isEmpty()) {
            return null
        }
        val lastEvent = histories.last().ratEvents
        if (lastEvent.events.isEmpty()) {
            return null
        }
        return lastEvent.events.last().rat
    }

    /**
     * ratKey here is the day string, not a RAT; the result is the stored data after the update.
     */
    private suspend fun recordRatChange(
        rat: Rat,
        ratKey: String,
    ): RatData {
        val result = RatDataStore.get(applicationContext).data
        val previousRat = result.first().currentRat
        val previous: Rat? = previousRat.rat
        // Uses the time since boot for both ends, so the gap includes deep sleep; after a reboot
        // that time restarts and the gap can go negative.
        val duration: Long = SystemClock.elapsedRealtime() - previousRat.since
        AppLog.info(
            TAG,
            "previousRat: $previous previousRatDuration: $duration newRat: $rat",
        )
        // A negative gap means the stored start point predates a reboot, so no duration is credited
        // and only the current RAT and its start time are reset.
        if (duration >= 0) {
            // The gap was measured from an earlier read, while the new start time is taken inside
            // the transform, so the next gap starts from this write.
            return RatDataStore.get(applicationContext).updateData { c ->
                val newRat = c.currentRat.copy(rat, SystemClock.elapsedRealtime())
                val currentHistory = c.history.toMutableList()
                // With no previous RAT, as on a first run, nothing is credited and only the
                // current RAT and its start are set.
                previous?.let {
                    val foundDay = currentHistory.indexedDayFor(ratKey)
                    if (foundDay != null) {
                        val (index, day) = foundDay
                        val currentDuration = day.ratDurations
                        val lastEventAt = System.currentTimeMillis()
                        // Adds the time spent on the previous RAT to the day's totals
                        val map = day.ratDurations.durations.toMutableMap()
                        // Example: durations {LTE: 5000}, previous LTE and a gap of 3000 give
                        // {LTE: 8000}; a RAT not yet in the map starts from 0.
                        map[it] = (map[it] ?: 0L) + duration
                        val oldValue = currentHistory.set(
                            index,
                            day.copy(
                                ratDurations = currentDuration.copy(
                                    lastEventAt = lastEventAt,
                                    durations = map,
                                ),
                            ),
                        )
                        // Returning here skips the add below, so a day already present is updated
                        // in place rather than duplicated.
                        if (oldValue != null) {
                            return@updateData c.copy(
                                history = currentHistory,
                                currentRat = newRat,
                            )
                        }
                    }
                    // No entry for this day yet, so one is added holding just the previous RAT's
                    // gap.
                    currentHistory.add(
                        RatDay(
                            date = ratKey,
                            ratDurations = RatDurations(
                                lastEventAt = System.currentTimeMillis(),
                                durations = mapOf(it to duration),
                            ),
                        ),
                    )
                }
                c.copy(
                    history = currentHistory,
                    currentRat = newRat,
                )
            }
        }
        // Reached only for a negative gap; history is left as it was.
        return RatDataStore.get(applicationContext).updateData { c ->
            c.copy(currentRat = c.currentRat.copy(rat, SystemClock.elapsedRealtime()))
        }
    }

    private suspend fun storeRatFor(
        ratKey: String,
        ratEvent: RatEvent,
    ): RatData {
        val context = applicationContext
        return RatDataStore.get(context).updateData { c ->
            val currentHistory =
                RatHistoryHelper.cleanUp(c.history, applicationContext).toMutableList()
            val foundDay = currentHistory.indexedDayFor(ratKey)
            if (foundDay != null) {
                val (index, day) = foundDay
                val currentEvents = day.ratEvents
                val events = currentEvents.events.toMutableList()
                // Appending keeps events in call order, which fetchPreviousRat relies on by
                // reading the last one.
                events.add(ratEvent)
                val oldValue = currentHistory.set(
                    index,
                    day.copy(ratEvents = currentEvents.copy(events)),
                )
                if (oldValue != null) {
                    return@updateData c.copy(history = currentHistory)
                }
            }
            // A day missing after cleanup gets a new entry whose only event is this one.
            currentHistory.add(
                RatDay(
                    date = ratKey,
                    ratEvents = RatEvents(listOf(ratEvent)),
                ),
            )
            c.copy(history = currentHistory)
        }
    }
}
