/*
 * Runs each scheduled job on a background coroutine and reports completion back to the job
 * scheduler. onStartJob passes the parameters to processJobTrigger. That method launches
 * VenueMgmtJob.runJob on the IO dispatcher under a supervisor job and records the coroutine in
 * activeJobs by job id. When the work ends, the coroutine removes its entry, calls jobFinished and
 * then calls finish on any result. lock guards activeJobs between the scheduler callbacks and the
 * coroutines, and onDestroy cancels the supervisor together with its running coroutines.
 */
package com.pelvatix.mips.venuemgmt

import android.app.job.JobParameters
import android.app.job.JobService
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import unnamed.JobResult
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.SupervisorJob
import unnamed.VenueMgmtJob
import unnamed.Logger
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineScope

/** JobService that processes each job trigger in a coroutine, tracked by job id */
class VenueMgmtJobService : JobService() {

    /**
     * JVM monitors are reentrant, so onStartJob can hold this lock while processJobTrigger takes
     * it again.
     */
    private val lock = Any()
    /**
     * A failing child does not cancel its siblings, and cancelling this job in onDestroy cancels
     * every coroutine launched from scope.
     */
    private val supervisorJob: CompletableJob = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.IO + supervisorJob)
    /**
     * A second trigger with the same job id overwrites the earlier entry.
     */
    private val activeJobs = LinkedHashMap<Int, Job>()

    private var destroyed = false


    private fun processJobTrigger(jobParams: JobParameters): Boolean {
        synchronized(lock) {

            // The launch happens while the lock is held, so the coroutine's removal at its end
            // waits until the map entry below is stored.
            val job = scope.launch(Dispatchers.IO) {
                // Stays null if runJob throws, and then finish is skipped.
                var params: JobResult? = null
                try {
                    params = VenueMgmtJob.runJob(this@VenueMgmtJobService, jobParams.jobId, jobParams.extras)
                } catch (ex: Exception) {
                    Logger.error(TAG, "processJobTrigger - exception processing job ${jobParams.jobId}", ex)
                }

                synchronized(lock) {
                    // remove this individual job from the active list before signaling done
                    activeJobs.remove(jobParams.jobId)

                    try {
                        // The false argument asks the scheduler not to reschedule the job.
                        this@VenueMgmtJobService.jobFinished(jobParams, false)
                    } catch (ex2: Exception) {
                        Logger.error(TAG, "processJobTrigger - exception attempting to finish job", ex2)
                    }
                }
                // This runs outside the lock, so a slow finish does not block other triggers or
                // stop requests.
                params?.finish()
            }

            activeJobs[jobParams.jobId] = job
        }
        // Returning true tells the scheduler that work continues until jobFinished is called.
        return true
    }

    override fun onDestroy() {
        super.onDestroy()

        destroyed = true
        supervisorJob.cancel()
    }

    override fun onStartJob(params: JobParameters): Boolean {
        synchronized(lock) {

            return try {
                processJobTrigger(params)
            } catch (e: Exception) {
                Logger.warn(TAG, "onStartJob - processJobTrigger threw exception", e)
                // Returning false tells the scheduler that nothing is running for this job.
                false
            }
        }
    }

    override fun onStopJob(params: JobParameters): Boolean {
        synchronized(lock) {
            val t = params.jobId
            // The entry is removed first, so it is gone whichever branch runs below.
            val job = activeJobs.remove(t)

            when {
                job == null -> Logger.info(
                    TAG,
                    "onStopJob - ignoring cancel request for untracked jobId ${params.jobId}"
                )

                job.isActive -> Logger.info(
                    TAG,
                    "onStopJob - ignoring stop request for active jobId ${params.jobId}"
                )

                else -> {
                    Logger.info(
                        TAG,
                        "onStopJob - cancelling coroutine for jobId ${params.jobId}"
                    )
                    job.cancel(CancellationException("stopped by JobService"))
                }
            }
            // Returning false asks the scheduler not to reschedule the stopped job.
            return false
        }
    }

    companion object {
        private const val TAG = "VenueMgmtJobSvc"
    }
}
