/*
 * A WorkManager worker that sends an MBAPolicyClient request inside an IO coroutine. doWork
 * reports its result once the coroutine is launched, not once sendRequest finishes.
 */
package com.pelvatix.mips.services.mba_policy.work

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import com.pelvatix.mips.services.mba_policy.MBAPolicyClient

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

class MBARequestWorker(
    val appContext: Context,
    params: WorkerParameters
) : Worker(appContext, params) {

    override fun doWork(): Result {
        return try {
            // Exceptions thrown inside the launched block happen on the coroutine, so they do not
            // reach the catch below.
            CoroutineScope(Dispatchers.IO).launch {
                val mbaBundler = MBAPolicyClient(appContext.applicationContext)
                mbaBundler.sendRequest()
            }

            Result.success()
        } catch (e: Exception) {
            Result.failure()
        }

    }
}
