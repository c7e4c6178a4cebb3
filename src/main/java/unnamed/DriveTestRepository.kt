/*
 * Uploads a drive-test report to the "api/drivetest" endpoint on the IO dispatcher and returns the
 * service's own success flag.
 */
package unnamed

import android.content.Context
import com.pelvatix.echo.data.model.DriveTestData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Uploads drive-test reports to the echo server. */
class DriveTestRepository(private val context: Context, private val service: EchoService) {
    suspend fun uploadReport(imei: String, data: DriveTestData): Boolean =
        withContext(Dispatchers.IO) { service.post("api/drivetest", imei, data.toJson()) }
}
