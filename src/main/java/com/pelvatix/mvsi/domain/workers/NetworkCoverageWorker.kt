/*
 * Records periods of data connectivity as spans in the span store. Each run checks the SDK level
 * and then the data connection. With a connection, it opens a new span if the last one is
 * complete. Without one, it completes the span that is still open. The checks read one snapshot of
 * the store through data.first(), and the writes go through updateData, which checks the last span
 * again against the current state.
 */
package com.pelvatix.mvsi.domain.workers

import android.content.Context
import android.os.Build
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import kotlinx.coroutines.flow.first
import unnamed.CoverageSnapshot
import unnamed.CoverageSpan
import unnamed.CoverageState
import unnamed.DataNetworkProvider
import unnamed.Logger
import unnamed.NetworkCoverage
import unnamed.NetworkCoverageSource
import unnamed.SdkVersion
import unnamed.spanStore

class NetworkCoverageWorker(
    applicationContext: Context,
    params: WorkerParameters
) : CoroutineWorker(applicationContext, params) {
    /**
     * Every path returns success, so WorkManager never treats a run as failed or to be retried.
     */
    override suspend fun doWork(): Result {
        val dataNetworkProvider = DataNetworkProvider()

        // Below P the worker logs and exits before reading or writing the store.
        if (!isSupported()) {
            Logger.w(TAG, "Can't collect coverage, version(${Build.VERSION.SDK_INT}) < Build.VERSION_CODES.P")
            return Result.success()
        }

        if (dataNetworkProvider.hasDataConnection(applicationContext)) {
            // An open span keeps its original start; no coverage is fetched while one is running.
            if (!isLastSessionComplete()) {
                return Result.success()
            }

            // If the fetch returns null, no span is opened on this run.
            val networkCoverage = sessionSource.fetchNetworkCoverage(100, TAG)

            if (networkCoverage != null) {
                openSession(networkCoverage)
            }
        } else {
            // Without a connection, only an open span needs work.
            if (!isSessionOpen()) {
                return Result.success()
            }

            val networkCoverage = sessionSource.fetchNetworkCoverage(100, TAG)

            // The fetched coverage may be null; closeSession then falls back to the coverage
            // stored at the span's start.
            closeSession(networkCoverage)
        }

        return Result.success()
    }

    /**
     * Session is open?
     * [true]  The last span has a start but no completion yet
     * [false] There are no spans, or the last span has no start or is already completed
     */
    private suspend fun isSessionOpen(): Boolean {
        val connectionSpans = applicationContext.spanStore.data.first().spans.toMutableList()

        if (connectionSpans.isNotEmpty()) {
            val start = connectionSpans.last().startSpanDetails
            if (start != null) {
                val end = connectionSpans.last().completedSpanDetails
                if (end == null) {
                    return true
                }
            }
        }

        return false
    }

    /**
     * Session is closed?
     * [true]  There are no spans, or the last span has both a start and a completion
     * [false] The last span lacks its start or its completion
     */
    private suspend fun isLastSessionComplete(): Boolean {
        val connectionSpans = applicationContext.spanStore.data.first().spans.toMutableList()

        if (connectionSpans.isNotEmpty()) {
            val start = connectionSpans.last().startSpanDetails
            // A last span with no start makes both this check and isSessionOpen false, so doWork
            // neither opens nor closes anything while that span stays last.
            if (start == null) {
                return false
            }
            val end = connectionSpans.last().completedSpanDetails
            if (end == null) {
                return false
            }
        }

        return true
    }

    private suspend fun closeSession(session: NetworkCoverage?) {
        // The last span is checked again inside the update, so a span already completed between
        // the check and this write is left as it is.
        applicationContext.spanStore.updateData { current: CoverageState ->
            val connectionSpans = current.spans.toMutableList()

            // Null is ok
            var connectionDetails: NetworkCoverage? = session

            if (connectionSpans.isNotEmpty()) {
                val start = connectionSpans.last().startSpanDetails
                if (start != null) {
                    val end = connectionSpans.last().completedSpanDetails
                    if (end == null) {
                        // Fall back to the coverage recorded when the span was opened
                        if (connectionDetails == null) {
                            // The start was checked for null just above, so this only reaches the
                            // stored start coverage.
                            connectionDetails = connectionSpans.last().startSpanDetails!!.networkCoverage
                        }

                        // The last span is replaced, not changed in place. For example, a span
                        // started at 1000 becomes one that keeps the 1000 start and gains a
                        // completion stamped with the current time.
                        connectionSpans[connectionSpans.size - 1] = CoverageSpan(
                            startSpanDetails = connectionSpans.last().startSpanDetails,
                            completedSpanDetails = CoverageSnapshot(
                                System.currentTimeMillis(),
                                connectionDetails
                            )
                        )
                    }
                }
            }

            current.copy(
                spans = connectionSpans
            )
        }
    }

    private suspend fun openSession(session: NetworkCoverage) {
        applicationContext.spanStore.updateData { current: CoverageState ->
            val connectionSpans = current.spans.toMutableList()

            // Only start a new span when there is none or the last one is completed
            if (connectionSpans.isEmpty() ||
                (connectionSpans.last().startSpanDetails != null &&
                        connectionSpans.last().completedSpanDetails != null)
            ) {
                connectionSpans.add(
                    CoverageSpan(
                        startSpanDetails = CoverageSnapshot(
                            System.currentTimeMillis(),
                            session
                        ),
                        completedSpanDetails = null
                    )
                )
            }

            current.copy(
                spans = connectionSpans
            )
        }
    }

    /**
     * Created with the worker and used only by doWork to fetch coverage.
     */
    private val sessionSource = NetworkCoverageSource(applicationContext)

    companion object {
        private const val TAG = "NetworkCoverageWorker"

        // Sits in the companion, so it can be called without a worker instance.
        fun isSupported(): Boolean {
            return SdkVersion.isAtLeastP()
        }
    }
}
