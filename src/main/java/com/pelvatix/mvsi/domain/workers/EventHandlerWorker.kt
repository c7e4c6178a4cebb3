package com.pelvatix.mvsi.domain.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import unnamed.DataCache
import unnamed.DayRecord
import unnamed.DayRecordMapper
import unnamed.EventRecord
import unnamed.LocationClient
import unnamed.Logger
import unnamed.eventsDataStore
import unnamed.findDayByDate

internal class EventHandlerWorker(
    appContext: Context,
    params: WorkerParameters,
) : CoroutineWorker(appContext, params) {

    companion object {
        private const val TAG = "EventHandlerWorker"
    }

    private val locationHelper = LocationClient(appContext)
    private val cache : DataCache by lazy { DataCache() }

    override suspend fun doWork(): Result {

        Logger.debug(TAG, "doWork")
        val location =
            locationHelper.getLocation(
                100,
                TAG
            ) ?: run {
                Logger.error(TAG, "Get location == null")
                // Returning success rather than retry means an event with no location fix is
                // dropped and the work is never rerun.
                return Result.success()
            }

        // The day key uses the device's current local date, so the same event can land under a
        // different day after a time zone change.
        val date = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Calendar.getInstance().time)
        val data = cache.collect(applicationContext, TAG, 120000L, 10)
        // A missing "EventKey" falls back to 0, and a missing "EventDataKey" gives a null event
        // data string.
        val key = inputData.getInt("EventKey", 0)
        val eData  = inputData.getString("EventDataKey")
        val event = EventRecord(key,eData, data.primaryItems(), data.secondaryItems(),
            System.currentTimeMillis(),
            location )

        publishEvent(date,event)
        return Result.success()
    }


    // Appends the event to the stored record for the given date, creating that record if missing.
    suspend fun publishEvent (date: String, event: EventRecord) {
        // The find-or-append runs inside one updateData call, so concurrent workers cannot lose
        // each other's events.
        eventsDataStore(applicationContext).updateData { state ->
            val days = DayRecordMapper.toDayRecords(state.days, applicationContext).toMutableList()
            findDayByDate(days, date)?.let { (index, day) ->
                days.set(
                    index,
                    day.copy(
                        eventData = day.eventData.toMutableList().apply {
                            add(event)
                        }
                    )
                )
            } ?: days.add(DayRecord(date, eventData = listOf(event)))
            state.copy(days = days)
        }
    }

}
