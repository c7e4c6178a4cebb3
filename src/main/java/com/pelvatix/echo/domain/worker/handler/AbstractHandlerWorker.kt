/*
 * Base class for coroutine WorkManager workers. Subclasses supply a name and a WorkHandler, and
 * doWork logs the start under that name, runs the handler once and reports success.
 */
package com.pelvatix.echo.domain.worker.handler

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import unnamed.AppLog
import unnamed.WorkHandler

abstract class AbstractHandlerWorker(
    applicationContext: Context,
    params: WorkerParameters
) : CoroutineWorker(applicationContext, params) {

    abstract val workName: String
    abstract val handler: WorkHandler

    override suspend fun doWork(): Result {
        AppLog.debug(workName, "started")

        // Success is returned whenever execute() returns normally. Nothing here catches an
        // exception it throws.
        handler.execute()

        return Result.success()
    }
}
