package unnamed

import kotlinx.serialization.Serializable

/** What every report sent to the echo server carries. */
@Serializable
abstract class ReportDto {
    abstract val mdn: String
    abstract val timestamp: Long
    abstract val version: Int
}
