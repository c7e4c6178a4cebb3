package com.pelvatix.mvsi.domain.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.coroutineScope
import unnamed.Logger
import unnamed.PeriodicScheduler
import unnamed.ScheduleStore
import unnamed.Toaster

class SchedulerWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result = coroutineScope {
        Logger.i(TAG, "SchedulerWorker started")
        Toaster.show(applicationContext, "SchedulerWorker started")

        var isAlreadyScheduled = false

        val future = WorkManager.getInstance(applicationContext).getWorkInfosByTag("MVSI_PERI@D1C_W@RKERS_TAG_132")
        try {
            // Waits at most 5 seconds; a timeout or any other failure leaves isAlreadyScheduled
            // false, which forces a full reschedule below.
            val workInfoList = future.get(5, TimeUnit.SECONDS)
            for (info in workInfoList) {
                // Only ENQUEUED counts, so a periodic worker under this tag that is RUNNING at
                // this moment is treated as not scheduled.
                if (info.state == WorkInfo.State.ENQUEUED) {
                    Logger.i(TAG, "We have found scheduled worker with MVSI tag.")
                    isAlreadyScheduled = true
                    break
                }
            }
        } catch (ex: Exception) {
            // treated as not scheduled
        }

        val schedule = PeriodicScheduler.loadSchedule(applicationContext)

        val storedVersion = ScheduleStore.currentVersion(applicationContext)
        val loadedVersion = schedule.version
        Logger.i(TAG, "Current schedule version $storedVersion, schedule version $loadedVersion")
        // Rescheduling happens when the loaded schedule version differs from the stored one, or
        // when no enqueued worker carries the tag.
        if (storedVersion != loadedVersion || !isAlreadyScheduled) {
            val scheduler: PeriodicScheduler = PeriodicScheduler.instance()
            try {
                val cancelOperation = scheduler.cancelWorkers(applicationContext)
                // Cancellation must finish, within 10 seconds, before new workers are enqueued, so
                // they are not cancelled along with the old ones.
                cancelOperation.result.get(10000, TimeUnit.MILLISECONDS)
                scheduler.scheduleWorkers(applicationContext, schedule)
            } catch (ex: Exception) {
                Logger.e(TAG, "Cannot reschedule workers: $ex")
                // Returns success without saving the version, so a later run sees the mismatch
                // again and retries the reschedule.
                return@coroutineScope Result.success()
            }
        }
        // Also runs when nothing was rescheduled, keeping the stored version in line with the
        // loaded one.
        ScheduleStore.saveVersion(applicationContext, loadedVersion)
        Logger.i(TAG, "SchedulerWorker finished")

        Result.success()
    }

    companion object {
        private const val TAG = "SchedulerWorker"
    }
}
