package unnamed

import android.content.Context
import com.pelvatix.echo.data.model.DriveTestData
import java.io.File

/** Drive-test report files, one JSON file per test, named by its start time. */
object ReportStorage {
    private fun dir(context: Context) = File(context.filesDir, "drive_test_reports")

    fun save(context: Context, data: DriveTestData): File {
        val dir = dir(context).apply { mkdirs() }
        return File(dir, "report_${data.startTimestamp}.json").apply { writeText(data.toJson()) }
    }

    fun getReportFiles(context: Context): List<File>? =
        dir(context).listFiles { f -> f.name.endsWith(".json") }?.toList()
}
