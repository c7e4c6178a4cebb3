/*
 * Each call switches to the IO dispatcher, serializes its list with toJson and returns the result
 * of service.post for that endpoint and IMEI. Callers suspend until the post finishes.
 */
package unnamed

import android.content.Context
import com.pelvatix.echo.data.transport.rest.dto.CallDropDto
import com.pelvatix.echo.data.transport.rest.dto.FRCDto
import com.pelvatix.echo.data.transport.rest.dto.toJson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Sends the call-drop and FRC reports of one device to the echo server. */
class PublishClient(private val context: Context, private val service: EchoService) {
    suspend fun publishCallDrops(imei: String, callDrops: List<CallDropDto>): Boolean =
        withContext(Dispatchers.IO) { service.post("api/calldrops", imei, callDrops.toJson()) }

    suspend fun publishFrc(imei: String, frcEvents: List<FRCDto>): Boolean =
        withContext(Dispatchers.IO) { service.post("api/frc", imei, frcEvents.toJson()) }
}
