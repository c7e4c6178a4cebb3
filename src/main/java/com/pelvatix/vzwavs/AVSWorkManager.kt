/*
 * Runs as a WorkManager coroutine job that copies the "action" and optional "package" input
 * strings into a blank Intent and passes it to AvsSync.handleIntent. Any exception is printed and
 * turns into a failed result.
 */
package com.pelvatix.vzwavs

import android.content.Context
import android.content.Intent
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import unnamed.AvsSync
import unnamed.AppLogger

class AVSWorkManager(var appContext: Context, params: WorkerParameters) : CoroutineWorker(appContext, params) {

    val tag = "AVSWorkManager"

    override suspend fun doWork(): Result {
        AppLogger.debug(tag, "AVSWorkManager invoked")
        return try {
            val avsSync = AvsSync(appContext, tag)
            val intent = Intent()
            AppLogger.debug(tag, "AVSWorkManager Action "+inputData.getString("action"))
            AppLogger.debug(tag, "AVSWorkManager package "+inputData.getString("package"))
            // The "action" extra is put even when absent, so it may hold null; "package" is added
            // only when present.
            intent.putExtra("action", inputData.getString("action"))
            if(inputData.getString("package") != null) {
                AppLogger.debug(tag, "AVSWorkManager invoked"+inputData.getString("package"))
                intent.putExtra("package", inputData.getString("package"))
            }
            avsSync.handleIntent(intent)
            Result.success()
        } catch (e: Exception) {
            e.printStackTrace()
            // Failure, unlike retry, tells WorkManager not to rerun this work.
            Result.failure()
        }
    }
}
