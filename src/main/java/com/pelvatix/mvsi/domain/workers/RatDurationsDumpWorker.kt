package com.pelvatix.mvsi.domain.workers

import android.content.Context
import android.os.SystemClock
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import unnamed.Logger
import unnamed.RatHistoryHelper
import unnamed.TimeUtils

class RatDurationsDumpWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        Logger.i(TAG, "RatDurationsDumpWorker started")

        val cal = Calendar.getInstance()
        // milliseconds passed since midnight
        val time =
            cal[Calendar.HOUR_OF_DAY] * 3600000 +
                    cal[Calendar.MINUTE] * 60000 +
                    cal[Calendar.SECOND] * 1000 +
                    cal[Calendar.MILLISECOND]
        // Subtracting milliseconds since local midnight from the time since boot, deep sleep
        // included, gives the value midnight had, e.g. 01:00:00.000 with 5,000,000 since boot
        // gives 1,400,000; it goes negative if the device booted after midnight.
        val elapsTime = SystemClock.elapsedRealtime() - time

        // Subtracting 86,400,000 ms steps back exactly 24 hours, so on a day with a clock shift
        // the result can still land on today or two days back near midnight.
        val yesterdayDate = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(
            TimeUtils.toDate(cal.timeInMillis - 86400000) // yesterday
        )

        RatHistoryHelper.dumpCurrentRat(yesterdayDate, elapsTime, applicationContext)

        return Result.success()
    }

    companion object {
        private const val TAG = "RatDurationsDumpWorker"
    }
}
