package com.pelvatix.mips.services.mba_policy.work

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import com.pelvatix.mips.services.mba_policy.MBAPolicyClient

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class MBARequestWorker(
    val appContext: Context,
    params: WorkerParameters
) : Worker(appContext, params) {

    override fun doWork(): Result {
        return try {
            // The request is awaited on this worker thread until sendRequest reports it done, so
            // failures inside sendRequest reach the catch below.
            runBlocking(Dispatchers.IO) {
                suspendCoroutine<Unit> { done ->
                    val mbaBundler = MBAPolicyClient(appContext.applicationContext)
                    mbaBundler.sendRequest { done.resume(Unit) }
                }
            }

            Result.success()
        } catch (e: Exception) {
            Result.retry()
        }

    }
}
