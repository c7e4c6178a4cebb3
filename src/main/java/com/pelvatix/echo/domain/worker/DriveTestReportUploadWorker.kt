/*
 * Uploads stored drive test reports as a background WorkManager job. doWork sorts the report files
 * by name in descending order. For each file it gets the device identity, parses the JSON and
 * sends it through the lazily built repository. A failed upload keeps the file and makes the job
 * ask for a retry. A file is deleted when no identity is available, or after a successful upload
 * if the build flag allows it.
 */
package com.pelvatix.echo.domain.worker

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import com.pelvatix.echo.data.model.DriveTestData

import java.io.File
import java.util.Comparator
import kotlin.coroutines.cancellation.CancellationException

import unnamed.ApiConfig
import unnamed.BuildConfig
import unnamed.Imei as DeviceIdentity
import unnamed.DriveTestRepository
import unnamed.EchoLog as Logger
import unnamed.ReportStorage
import unnamed.ServiceFactory

class DriveTestReportUploadWorker(
    appContext: Context,
    params: WorkerParameters,
) : CoroutineWorker(appContext, params) {

    // Orders report files by name, descending
    class ReverseFileNameComparator : Comparator<File> {
        /**
         * For "r2" and "r1", "r1".compareTo("r2") is negative, so "r2" sorts first.
         */
        override fun compare(o1: File, o2: File): Int {
            return o2.name.compareTo(o1.name)
        }
    }

    /**
     * The repository and its service are built on the first read of client, so a run that uploads
     * nothing creates neither.
     */
    private val clientLazy = lazy {
        DriveTestRepository(applicationContext, ServiceFactory.create(appContext, ApiConfig(appContext)))
    }

    val client: DriveTestRepository
    get() {
        return clientLazy.value
    }

    override suspend fun doWork(): Result {
        Logger.debug(
            "DriveTestReportUploadWorker",
            "doWork, attempt: $runAttemptCount"
        )
        val reportFileList = ReportStorage.getReportFiles(applicationContext)
        // A null list ends the job as successful, with no retry scheduled.
        if (reportFileList == null) {
            return Result.success()
        }
        reportFileList.sortedWith(ReverseFileNameComparator())?.let {
            var isReadyToRetry = true
            for (reportFile in it) {
                Logger.info(
                    "DriveTestReportUploadWorker", "The most recent file to send: ${reportFile.name}"
                )
                DeviceIdentity.getImei(applicationContext)?.let { imei ->
                    val isSucceeded = try {
                        val data = DriveTestData.fromJson(reportFile.readText())
                        client.uploadReport(imei, data)
                    } catch (e: CancellationException) {
                        // Cancellation is rethrown so that stopping the worker ends the coroutine
                        // instead of counting as a failed upload.
                        throw e
                    } catch (e: Exception) {
                        false
                    }
                    if (!isSucceeded) {
                        Logger.error(
                            "DriveTestReportUploadWorker",
                            "Can't upload ${reportFile.name}!"
                        )
                        // The loop goes on after a failure, so later files are still tried in this
                        // run.
                        isReadyToRetry = false
                    } else {
                        Logger.debug(
                            "DriveTestReportUploadWorker",
                            "Report file ${reportFile.name} uploaded."
                        )
                        if (BuildConfig.DELETE_DRIVE_TEST_FILE_AFTER_UPLOAD) {
                            reportFile.delete()
                        }
                    }
                }?: run {
                    Logger.error(
                        "DriveTestReportUploadWorker",
                        "Could not get IMEI! Report file ${reportFile.name} deleted."
                    )
                    reportFile.delete()
                }
            }
            // After a retry, every file still on disk is sent again.
            return if (isReadyToRetry) Result.success() else Result.retry()
        }
        return Result.success()
    }

    companion object
}
